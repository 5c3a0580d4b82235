/*
 * Opens the category list for category index 2 on a tall screen. It checks the toolbar title, each
 * row's title, review count and filled stars, the footer after the last row, and the intent sent
 * when a row is tapped. The expected rows are the recipes from HomeActivityTest.recipesWithReviews
 * in category 2, in list order.
 */
package com.quarerix.cookierecipes;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.hedgehog.ratingbar.RatingBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1900dp") // the whole category on screen
public class RecipesListActivityTest {

    @Test
    public void listsOneCategoryWithRatingsAndOpensTheTappedRecipe() {
        ArrayList<Recipes> recipes = HomeActivityTest.recipesWithReviews();
        ArrayList<String> expected = new ArrayList<>();
        for (Recipes r : recipes) if (r.category == 2) expected.add(r.title);
        Intent intent = new Intent().putExtra("numCategory", 2);
        RecipesListActivity list = Robolectric.buildActivity(RecipesListActivity.class, intent).setup().get();
        shadowOf(list.getMainLooper()).idle();

        // Category index 2 takes its title from the textCategory3 string, so the index is
        // zero-based while the string names count from one.
        assertEquals(list.getString(R.string.textCategory3), ((Toolbar) list.findViewById(R.id.toolbar)).getTitle().toString());
        RecyclerView rows = list.findViewById(R.id.recycleView);
        ArrayList<String> shown = new ArrayList<>();
        for (int i = 0; i < expected.size(); i++) {
            View row = rows.getChildAt(i);
            CharSequence title = ((TextView) row.findViewById(R.id.textTitle)).getText();
            shown.add(title.toString());
            // The expected count follows the recipe number: 500002 gives 500002 % 3 + 1 = 2
            // reviews and 6 - 2 = 4 filled stars.
            int reviews = HomeActivityTest.byTitle(recipes, title).number % 3 + 1;
            assertEquals("(" + reviews + ")", ((TextView) row.findViewById(R.id.textKol)).getText().toString());
            assertEquals(6 - reviews, HomeActivityTest.filledStars((RatingBar) row.findViewById(R.id.ratingBar)));
        }
        assertEquals(expected, shown);
        assertNull(rows.getChildAt(expected.size()).findViewById(R.id.textTitle)); // the footer follows

        rows.getChildAt(9).findViewById(R.id.relative).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(RecipeActivity.class.getName(), next.getComponent().getClassName());
        // The tapped recipe travels as a serializable list under numRecipe, with that recipe
        // first.
        assertEquals(expected.get(9), ((ArrayList<Recipes>) next.getSerializableExtra("numRecipe")).get(0).title);
    }
}
