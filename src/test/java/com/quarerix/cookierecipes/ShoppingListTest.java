/*
 * Covers the shopping list while signed out. Ingredients tapped on a recipe screen are appended as
 * lines to shoplist.txt in app storage, and the add-all footer switches between adding and
 * removing the whole recipe. Home's shopping tab lists the file's lines, ticks rows, and deletes
 * the ticked ones or everything through a dialog. Helpers write and read the file directly so
 * tests can seed it and compare it exactly, and they idle the main looper after each click so
 * toasts, dialogs and list updates have run.
 */
package com.quarerix.cookierecipes;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Shopping list, signed out: recipe ingredients into shoplist.txt, the shopping tab and its delete dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShoppingListTest.TextToast.class, qualifiers = "w360dp-h1900dp")
public class ShoppingListTest {

    /** A text toast with its message view, as the device makes it for an app targeting SDK 28. */
    @Implements(Toast.class)
    public static class TextToast extends ShadowToast {
        /**
         * Builds the usual shadowed toast and attaches a TextView with the standard message id, so
         * a lookup of that view on the toast finds one.
         */
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            Toast toast = ShadowToast.makeText(context, text, duration);
            TextView message = new TextView(context);
            message.setId(android.R.id.message);
            toast.setView(message);
            return toast;
        }
    }

    /**
     * Static so the helpers here, and in ShoppingSyncTest that imports them, reach the loaded
     * application.
     */
    static ArrayStore app;

    @Before
    public void loadRecipes() {
        app = (ArrayStore) RuntimeEnvironment.getApplication();
        // The recipe list must be on the application before any home or recipe screen is built.
        app.array = new OpenRecipeFile(app).readJson();
    }

    static void write(String text) throws Exception {
        try (OutputStream out = app.openFileOutput("shoplist.txt", Context.MODE_PRIVATE)) {
            // Private mode overwrites the file, so each call replaces any earlier seed.
            out.write(text.getBytes("UTF-8"));
        }
    }

    static String file() throws Exception {
        File file = new File(app.getFilesDir(), "shoplist.txt");
        // A missing file reads as an empty string, the same as an emptied one.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
    }

    static ActivityController<HomeActivity> home() {
        return Robolectric.buildActivity(HomeActivity.class).setup();
    }

    /** Opens the first recipe from home and gives its ingredient list (rows, then the add-all footer). */
    static RecyclerView openRecipe(HomeActivity home) {
        home.openRecipe("500000");
        Intent intent = shadowOf(home).getNextStartedActivity();
        RecipeActivity recipe = Robolectric.buildActivity(RecipeActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return recipe.findViewById(R.id.recipeList);
    }

    static RecyclerView shoppingTab(HomeActivity home) {
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(2).select();
        shadowOf(getMainLooper()).idle();
        return home.findViewById(R.id.shoppingList);
    }

    static List<String> rows(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        // Children without an ingredient text view, such as a footer, are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.textIngredient);
            if (text != null) texts.add(text.getText().toString());
        }
        return texts;
    }

    static void click(View view) {
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** "Remove…" on the shopping tab, then one of the dialog's buttons. */
    static void remove(HomeActivity home, int button) {
        click(home.findViewById(R.id.buttonRemove));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button));
    }

    static TextView addAll(RecyclerView ingredients) {
        // The add-all button sits in the last child, after every ingredient row.
        return ingredients.getChildAt(ingredients.getChildCount() - 1).findViewById(R.id.buttonAll);
    }

    @Test
    public void ingredientsGoToShoppingListAndShoppingTabDeletesTickedThenAll() throws Exception {
        HomeActivity home = home().get();
        RecyclerView ingredients = openRecipe(home);
        // Child 1 is the second ingredient of recipe 500000, and one tap appends just that line
        // with a newline.
        click(ingredients.getChildAt(1));
        assertEquals("Added to the shopping list", ShadowToast.getTextOfLatestToast());
        assertEquals("115 g butter, softened\n", file());

        click(addAll(ingredients));
        // Adding all leaves the file as the recipe's ingredients in order, one per line, without
        // repeating the line that was already added.
        String all = app.array.get(0).ingredients + "\n";
        assertEquals(all, file());
        assertEquals("Remove all from the shopping list", addAll(ingredients).getText().toString());

        RecyclerView list = shoppingTab(home);
        assertEquals(Arrays.asList(all.split("\n")), rows(list));
        click(list.getChildAt(0));
        click(list.getChildAt(2));
        remove(home, AlertDialog.BUTTON_NEUTRAL);
        // Ticking rows 0 and 2 and choosing the neutral button removes exactly those lines, here
        // 250 g flour and 150 g sugar, and keeps the rest.
        String left = all.replace("250 g flour\n", "").replace("150 g sugar\n", "");
        assertEquals(left, file());
        assertEquals(Arrays.asList(left.split("\n")), rows(list));

        // The positive button removes every line, and the empty view replaces the list.
        remove(home, AlertDialog.BUTTON_POSITIVE);
        assertEquals("", file());
        assertEquals(View.VISIBLE, home.findViewById(R.id.top).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.relativeList).getVisibility());
    }

    @Test
    public void untickAfterPauseAndResumeKeepsOtherRecipesItemOnce() throws Exception {
        // A line from outside this recipe is seeded first so the test can check that it survives.
        write("sugar\n");
        HomeActivity home = home().get();
        home.openRecipe("500000");
        ActivityController<RecipeActivity> recipe = Robolectric.buildActivity(
                RecipeActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        RecyclerView ingredients = recipe.get().findViewById(R.id.recipeList);
        click(ingredients.getChildAt(1));
        assertEquals("sugar\n115 g butter, softened\n", file());

        // After a pause and resume the same row still unticks: only its own line goes, and sugar
        // stays exactly once.
        recipe.pause().resume();
        click(ingredients.getChildAt(1));
        assertEquals("sugar\n", file());
        assertEquals(Arrays.asList("sugar"), rows(shoppingTab(home)));
    }

    @Test
    public void addAllTurnsIntoRemoveAllWhenEveryIngredientIsListed() throws Exception {
        // With every ingredient already listed, the footer starts as remove-all. Using it removes
        // only this recipe's lines and switches the label back.
        write("sugar\n" + app.array.get(0).ingredients + "\n");
        RecyclerView ingredients = openRecipe(home().get());
        assertEquals("Remove all from the shopping list", addAll(ingredients).getText().toString());

        click(addAll(ingredients));
        assertEquals("All ingredients were removed from the shopping list", ShadowToast.getTextOfLatestToast());
        assertEquals("sugar\n", file());
        assertEquals("Add all to the shopping list", addAll(ingredients).getText().toString());
    }

    @Test
    public void emptyListShowsEmptyStateAndCancelOrNothingTickedKeepsItems() throws Exception {
        ActivityController<HomeActivity> controller = home();
        HomeActivity home = controller.get();
        RecyclerView list = shoppingTab(home);
        assertEquals(View.VISIBLE, home.findViewById(R.id.top).getVisibility());

        write("milk\neggs\n");
        // The file is written after the tab was built, so the pause and resume make home read it
        // again.
        controller.pause().resume();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.relativeList).getVisibility());
        assertEquals(Arrays.asList("milk", "eggs"), rows(list));

        click(list.getChildAt(0));
        // Negative cancels. Neutral then removes nothing either, because the second tap on row 0
        // unticked it.
        remove(home, AlertDialog.BUTTON_NEGATIVE);
        click(list.getChildAt(0));
        remove(home, AlertDialog.BUTTON_NEUTRAL);
        assertEquals("milk\neggs\n", file());
        assertEquals(Arrays.asList("milk", "eggs"), rows(list));
    }
}
