/*
 * Renders HomeActivity with native graphics on a tall screen so that all four category cards are
 * laid out. For each card it checks the name, three recipe titles, review counts and the stars
 * each rating bar draws. recipesWithReviews loads the recipes into ArrayStore and writes reviews
 * to the database before the activity is built. rows is the shared check that every row holds
 * three distinct recipes of its own category. The first test also follows the More button, a
 * recipe tile and the search button to the activities they start. The second builds the screen
 * repeatedly with only three recipes per category.
 */
package com.quarerix.cookierecipes;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.hedgehog.ratingbar.RatingBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1900dp") // all four categories on screen
public class HomeActivityTest {
    /**
     * TITLES, COUNTS and BARS are parallel: index j gives the j-th tile's title, review count and
     * rating bar.
     */
    static final int[] TITLES = {R.id.textTitle1, R.id.textTitle2, R.id.textTitle3};
    static final int[] COUNTS = {R.id.textKol1, R.id.textKol2, R.id.textKol3};
    static final int[] BARS = {R.id.ratingBar1, R.id.ratingBar2, R.id.ratingBar3};

    /** Recipe n gets n % 3 + 1 reviews of 5, 3, 1 stars as FeedbacksFragment writes them: (1) shows 5 stars, (2) 4, (3) 3. */
    static ArrayList<Recipes> recipesWithReviews() {
        // The application's array must be set before HomeActivity is built, since onCreate copies
        // it into the static recipes.
        ArrayStore app = (ArrayStore) RuntimeEnvironment.getApplication();
        app.array = new OpenRecipeFile(app).readJson();
        Map<String, Object> updates = new HashMap<>();
        for (Recipes r : app.array) {
            // k runs from 0 to number % 3; for example, recipe 7 (7 % 3 = 1) gets uid0 with 5
            // stars and uid1 with 3, an average of 4.
            for (int k = 0; k <= r.number % 3; k++) {
                updates.put(app.getString(R.string.name_database_posts) + "/user-posts/" + r.number + "/uid" + k,
                        new Post("uid" + k, "Ann", "Nice", 5 - 2 * k, "null").toMap());
            }
        }
        // A single updateChildren call writes every review at once.
        FirebaseDatabase.getInstance().getReference().updateChildren(updates);
        return app.array;
    }

    static Recipes byTitle(List<Recipes> recipes, CharSequence title) {
        // contentEquals compares the String with the CharSequence the TextView returns.
        for (Recipes r : recipes) if (r.title.contentEquals(title)) return r;
        throw new AssertionError("no recipe " + title);
    }

    /** Stars whose centre the bar draws filled. */
    static int filledStars(RatingBar bar) {
        Bitmap bitmap = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(bitmap));
        // Each star slot is the smaller of a fifth of the width and the full height, and the
        // sample point is the middle of slot i; width 200 and height 30 give a size of 30 and x =
        // 15, 45, 75, 105, 135.
        float size = Math.min(bar.getWidth() / 5f, bar.getHeight());
        int filled = 0;
        for (int i = 0; i < 5; i++) {
            // A centre pixel counts as filled only if it is exactly this colour.
            if (bitmap.getPixel((int) (size * (i + 0.5f)), bar.getHeight() / 2) == 0xFFFFC107) filled++;
        }
        return filled;
    }

    /** Titles per category row; checks each row holds three distinct recipes of its category. */
    static List<List<String>> rows(HomeActivity home, List<Recipes> recipes) {
        shadowOf(home.getMainLooper()).idle();
        RecyclerView list = home.findViewById(R.id.recycleView);
        List<List<String>> rows = new ArrayList<>();
        for (int row = 0; row < 4; row++) {
            List<String> titles = new ArrayList<>();
            for (int id : TITLES) {
                // getChildAt(row) assumes the cards are laid out in order from the top, which the
                // tall screen qualifier keeps true for all four.
                TextView title = list.getChildAt(row).findViewById(id);
                // Category numbers follow row order, so row 0 holds category 0.
                assertEquals(row, byTitle(recipes, title.getText()).category);
                titles.add(title.getText().toString());
            }
            // A set of the three titles has size 3 only when no recipe repeats; the message prints
            // the row.
            assertEquals(titles.toString(), 3, new HashSet<>(titles).size());
            rows.add(titles);
        }
        return rows;
    }

    @Test
    public void homeShowsFourCategoriesWithRatingsAndOpensListRecipeAndSearch() {
        ArrayList<Recipes> recipes = recipesWithReviews();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        rows(home, recipes);
        RecyclerView list = home.findViewById(R.id.recycleView);
        int[] names = {R.string.textCategory1, R.string.textCategory2, R.string.textCategory3, R.string.textCategory4};
        for (int row = 0; row < 4; row++) {
            View card = list.getChildAt(row);
            assertEquals(home.getString(names[row]), ((TextView) card.findViewById(R.id.nameCategory)).getText().toString());
            for (int j = 0; j < 3; j++) {
                // Expected values follow recipesWithReviews: r reviews average 6 - r stars, so 3
                // reviews of 5, 3 and 1 stars average 3.
                int reviews = byTitle(recipes, ((TextView) card.findViewById(TITLES[j])).getText()).number % 3 + 1;
                assertEquals("(" + reviews + ")", ((TextView) card.findViewById(COUNTS[j])).getText().toString());
                assertEquals(6 - reviews, filledStars((RatingBar) card.findViewById(BARS[j])));
            }
        }

        // Row 1's More button must open the list for category 1.
        list.getChildAt(1).findViewById(R.id.buttonMore).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(RecipesListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("numCategory", -1));

        View card = list.getChildAt(2);
        // layout2 is the second tile, so the opened recipe must match textTitle2.
        card.findViewById(R.id.layout2).performClick();
        next = shadowOf(home).getNextStartedActivity();
        assertEquals(RecipeActivity.class.getName(), next.getComponent().getClassName());
        ArrayList<Recipes> opened = (ArrayList<Recipes>) next.getSerializableExtra("numRecipe");
        assertEquals(((TextView) card.findViewById(R.id.textTitle2)).getText().toString(), opened.get(0).title);

        home.findViewById(R.id.findButton).performClick();
        assertEquals(FindActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachRowShowsThreeDistinctRecipesOfItsCategoryKeptWhenRecreated() {
        // With only three recipes per category a row must show all three, whatever is drawn; a row
        // drawn with repeats would show one twice in 7 openings of 9.
        ArrayStore app = (ArrayStore) RuntimeEnvironment.getApplication();
        ArrayList<Recipes> three = new ArrayList<>();
        // taken has slots for categories 0 to 5; taken[c]++ < 3 holds for the first three recipes
        // of each category, and the fourth sees 3 and is dropped.
        int[] taken = new int[6];
        for (Recipes r : new OpenRecipeFile(app).readJson()) if (taken[r.category]++ < 3) three.add(r);
        app.array = three;
        // Four separate builds; only the last also recreates the activity.
        for (int i = 0; i < 4; i++) {
            ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
            List<List<String>> shown = rows(controller.get(), three);
            // recreate runs a fresh onCreate, and equal rows show the chosen recipes survive
            // re-creation.
            if (i == 3) assertEquals(shown, rows(controller.recreate().get(), three));
            // Each controller is taken down before the next build.
            controller.pause().stop().destroy();
        }
    }
}
