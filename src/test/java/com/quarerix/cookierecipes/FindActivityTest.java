/*
 * Drives FindActivity through the SearchView text field in its menu and reads the RecyclerView to
 * see which recipe titles are shown. shown idles the main looper first, so work posted by text
 * changes has run. It also asserts the adapter count, which includes one footer row. The tests
 * cover the initial 70 recipes, filtering as letters are typed, an empty result, clearing the
 * query, and opening the tapped recipe with a one-element list extra.
 */
package com.quarerix.cookierecipes;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FindActivityTest {

    /** Recipe titles the list shows, and how many rows it has besides the footer. */
    static List<String> shown(FindActivity find, int rows) {
        shadowOf(find.getMainLooper()).idle();
        RecyclerView list = find.findViewById(R.id.recipeListFind);
        // The footer adds one to the count; for example, 70 recipe rows make the adapter report
        // 71.
        assertEquals(rows + 1, list.getAdapter().getItemCount());
        List<String> titles = new ArrayList<>();
        // Only laid-out children are read, so the titles are those of the visible rows; the footer
        // has no recipeTitle and is skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.recipeTitle);
            if (title != null) titles.add(title.getText().toString());
        }
        return titles;
    }

    @Test
    public void listsFirst70FiltersAsTheQueryIsTypedAndOpensTheTappedRecipe() {
        FindActivity find = Robolectric.buildActivity(FindActivity.class).setup().get();
        assertEquals("Classic Sugar Cookies", shown(find, 70).get(0));

        EditText query = find.findViewById(R.id.search_src_text); // the SearchView in the menu
        // Appending one character at a time fires one text change per letter, so the list is
        // refiltered for S, Sy and so on up to Syrup.
        for (char c : "Syrup".toCharArray()) query.append(String.valueOf(c));
        // Title or ingredients match, and recipe 70 (past the first 70) is found as well.
        assertEquals(Arrays.asList("Anzac Biscuits", "Golden Syrup Flapjacks", "Cornflake Clusters", "Maple Syrup Cookies"),
                shown(find, 4));

        RecyclerView list = find.findViewById(R.id.recipeListFind);
        // The fourth visible row is Maple Syrup Cookies, as asserted just above.
        list.getChildAt(3).performClick();
        Intent next = shadowOf(find).getNextStartedActivity();
        assertEquals(RecipeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Maple Syrup Cookies", ((ArrayList<Recipes>) next.getSerializableExtra("numRecipe")).get(0).title);
    }

    @Test
    public void queryWithNoMatchShowsNoRecipeAndClearingItBringsBackTheFirst70() {
        FindActivity find = Robolectric.buildActivity(FindActivity.class).setup().get();
        ((EditText) find.findViewById(R.id.search_src_text)).setText("zzz");
        assertEquals(0, shown(find, 0).size());

        // The close button clears the query, which brings back the initial list.
        find.findViewById(R.id.search_close_btn).performClick();
        assertEquals("Classic Sugar Cookies", shown(find, 70).get(0));
        ((RecyclerView) find.findViewById(R.id.recipeListFind)).scrollToPosition(70);
        List<String> end = shown(find, 70);
        assertEquals("Cashew Cookies", end.get(end.size() - 1)); // recipe 69, then the footer
    }
}
