/*
 * Exercises the recipe screen under Robolectric with native graphics, and supplies the static
 * helpers that the other recipe test classes import. The helpers load the bundled recipe list onto
 * the application, start HomeActivity, open a recipe from the intent home starts, seed or read the
 * Firebase Realtime Database, and read text, drawable ids or drawn stars off views. The tests
 * cover the page's contents and tabs, favourites kept in SharedPreferences, sharing, and banner
 * and interstitial ads under premium and reward settings.
 */
package com.quarerix.cookierecipes;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecipeTest {

    /**
     * Runs every task queued on the main looper. Database callbacks and tab changes land there, so
     * helpers call this before reading results.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static HomeActivity home() {
        ArrayStore app = (ArrayStore) RuntimeEnvironment.getApplication();
        // The recipe list is parsed onto the ArrayStore application before HomeActivity is built,
        // so the home screen starts with recipes.
        app.array = new OpenRecipeFile(app).readJson();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return home;
    }

    /** Opens the recipe with this six-digit number from the home screen. */
    static ActivityController<RecipeActivity> open(String number) {
        HomeActivity home = home();
        home.openRecipe(number);
        // Home only records the intent it starts. Building RecipeActivity from that intent tests
        // the extras home puts on it.
        ActivityController<RecipeActivity> c = Robolectric.buildActivity(RecipeActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        idle();
        return c;
    }

    static void review(String number, String uid, int stars) {
        // Writes a post by Ann with body Nice straight to the database, at the same
        // posts/user-posts/<number>/<uid> path the review form writes to, so a recipe opened
        // afterwards counts it.
        FirebaseDatabase.getInstance().getReference().child("posts/user-posts/" + number + "/" + uid)
                .setValue(new Post(uid, "Ann", "Nice", stars, null).toMap());
    }

    static Object value(String path) {
        // The one-element array lets the anonymous listener hand its value out. It stays null if
        // nothing is stored at the path or the read is cancelled.
        final Object[] v = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) { v[0] = s.getValue(); }
            public void onCancelled(DatabaseError e) { }
        });
        // The single-value callback is delivered on the main looper, so the value is set only
        // after idling.
        idle();
        return v[0];
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int drawable(Activity a, int id) {
        // Gives the drawable resource the ImageView's drawable was created from, so tests can
        // compare it with R.drawable ids.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The filled stars the rating bar draws. */
    static int stars(View bar) {
        // Drawing the bar into a bitmap depends on the native graphics mode set on this class.
        Bitmap b = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(b));
        // Each star is taken as a square cell whose side is the smaller of one fifth of the width
        // and the full height, and the cell's centre pixel is compared with the filled colour. For
        // a 250 by 40 bar the side is 40, so the samples fall at x = 20, 60, 100, 140 and 180.
        int n = 0, size = Math.min(bar.getWidth() / 5, bar.getHeight());
        for (int i = 0; i < 5; i++) if (b.getPixel(i * size + size / 2, bar.getHeight() / 2) == 0xFFFFC107) n++;
        return n;
    }

    @Test
    public void recipeScreenShowsTheRecipe() {
        review("500002", "u1", 5);
        review("500002", "u2", 3);
        RecipeActivity r = open("500002").get();
        assertEquals("Gingerbread Men", text(r, R.id.recipeTitle));
        assertEquals(R.drawable.empty_image, drawable(r, R.id.recipeImage));
        // Reviews of 5 and 3 stars give the count (2) and an average of 4, hence four filled
        // stars.
        assertEquals("(2)", text(r, R.id.textKol));
        assertEquals(4, stars(r.findViewById(R.id.ratingBar)));
        assertEquals("350 g flour", text(r, R.id.textIngredient));

        TabLayout tabs = r.findViewById(R.id.tabs);
        String[] titles = {"Ingredients", "Directions", "Reviews"};
        // Tab titles live in custom views, so the text is read from getCustomView.
        for (int i = 0; i < 3; i++) assertEquals(titles[i], ((TextView) tabs.getTabAt(i).getCustomView()).getText());
        tabs.getTabAt(1).select();
        idle();
        View step = ((RecyclerView) r.findViewById(R.id.directList)).getChildAt(2);
        assertEquals("3.", ((TextView) step.findViewById(R.id.mark)).getText());
        assertEquals("Knead, wrap and chill for 1 hour.", ((TextView) step.findViewById(R.id.textDirect)).getText());

        r.findViewById(R.id.action_search).performClick();
        assertEquals(FindActivity.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());

        View card = r.findViewById(R.id.cardBig);
        r.findViewById(R.id.recipeImage).performClick();
        // Idling for a second lets the enlarge animation finish, so visibility and scale hold
        // their end values.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals(1.9f, card.getScaleX(), 0.01f);
        r.findViewById(R.id.imageBig).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, card.getVisibility());
        assertEquals(1f, card.getScaleX(), 0.01f);
    }

    @Test
    public void heartKeepsFavouritesThatTheFavouritesTabListsOpensAndDeletes() {
        review("500005", "u1", 4);
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("myfavoritesnew", 0);
        RecipeActivity r = open("500005").get();
        r.findViewById(R.id.buttonFavor).performClick();
        assertEquals(R.drawable.favor_active_for_recipe, drawable(r, R.id.buttonFavor));
        r = open("500002").get();
        r.findViewById(R.id.buttonFavor).performClick();
        // Favourites are kept as one string of six-digit numbers joined end to end: adding 500002
        // after 500005 gives 500005500002, and removing it again leaves 500005.
        assertEquals("500005500002", prefs.getString("numbers", null));
        r.findViewById(R.id.buttonFavor).performClick();
        assertEquals(R.drawable.favor_inactive_for_recipe, drawable(r, R.id.buttonFavor));
        assertEquals("500005", prefs.getString("numbers", null));

        HomeActivity home = home();
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(1).select();
        idle();
        View fav = ((ViewGroup) home.findViewById(R.id.viewpager)).getChildAt(1);
        View row = ((RecyclerView) fav.findViewById(R.id.recycleView)).getChildAt(0);
        assertEquals("Fudgy Brownies", ((TextView) row.findViewById(R.id.textTitle)).getText());
        assertEquals("(1)", ((TextView) row.findViewById(R.id.textKol)).getText());
        assertEquals(4, stars(row.findViewById(R.id.ratingBar)));
        row.findViewById(R.id.relative).performClick();
        r = Robolectric.buildActivity(RecipeActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("Fudgy Brownies", text(r, R.id.recipeTitle));

        fav.findViewById(R.id.buttonDellAll).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming delete-all stores an empty string instead of removing the key, and the
        // empty-state view appears.
        assertEquals("", prefs.getString("numbers", null));
        assertEquals(View.VISIBLE, fav.findViewById(R.id.top).getVisibility());
    }

    @Test
    public void shareSendsTheRecipeAsPlainText() {
        RecipeActivity r = open("500002").get();
        r.findViewById(R.id.buttonShare).performClick();
        // Share wraps an ACTION_SEND intent in a chooser, and the inner intent is read back from
        // EXTRA_INTENT.
        Intent chooser = shadowOf(r).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The text has the title, an Ingredients block with one ingredient per line, a Directions
        // block of numbered steps and the store link, with the blocks separated by blank lines.
        assertTrue(text, text.startsWith("Gingerbread Men\nIngredients:\n\n350 g flour\n100 g butter\n"));
        assertTrue(text, text.contains("\n1 tsp baking soda\n\nDirections:\n\n1. Melt butter, brown sugar and honey, then cool slightly.\n2. Mix"));
        assertTrue(text, text.endsWith("icing when cool.\n\nhttp://play.google.com/store/apps/details?id=com.quarerix.cookierecipes\n"));
    }

    private HomeActivity home;
    private RecipeActivity recipe;

    /** V (shown) or - (hidden) for the banner of the home, category, search and recipe screens. */
    private String banners() {
        // The static is cleared first, so the later size check proves that this run set it.
        HomeActivity.sizeAd = 0;
        home = home();
        home.openListCategory(0);
        Activity list = Robolectric.buildActivity(RecipesListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        home.openSearch();
        Activity find = Robolectric.buildActivity(FindActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        home.openRecipe("500002");
        recipe = Robolectric.buildActivity(RecipeActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        idle();
        String s = "";
        // Builds one character per screen, in the order home, category list, search, recipe.
        for (Activity a : new Activity[]{home, list, find, recipe}) s += a.findViewById(R.id.adView).getVisibility() == View.VISIBLE ? "V" : "-";
        return s;
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void bannersLoadAndTheRecipeInterstitialShowsOnBack() {
        assertEquals("VVVV", banners());
        int height = home.findViewById(R.id.adView).getHeight();
        assertEquals(height, HomeActivity.sizeAd);
        // The recipe's view pager leaves room for the banner plus 8 px, and the favourites footer
        // is 6 px taller than the banner: with a 100 px banner these come to 108 and 106.
        assertEquals(height + 8, ((ViewGroup.MarginLayoutParams) recipe.findViewById(R.id.viewpager).getLayoutParams()).bottomMargin);
        View fav = ((ViewGroup) home().findViewById(R.id.viewpager)).getChildAt(1);
        View footer = ((RecyclerView) fav.findViewById(R.id.recycleView)).getChildAt(0).findViewById(R.id.layout);
        assertEquals(height + 6, footer.getHeight());

        assertTrue(recipe.mInterstitialAd.isLoaded());
        // Back uses up the loaded interstitial, which then reports not loaded, and the activity
        // still finishes.
        recipe.onBackPressed();
        assertFalse(recipe.mInterstitialAd.isLoaded());
        assertTrue(recipe.isFinishing());
    }

    @Test
    public void premiumOrARewardWithinADayHidesTheBanners() {
        SharedPreferences premium = RuntimeEnvironment.getApplication().getSharedPreferences("premium", 0);
        SharedPreferences reward = RuntimeEnvironment.getApplication().getSharedPreferences("reward", 0);
        // A premium entry hides all four banners, leaves sizeAd at 0 and creates no interstitial.
        premium.edit().putString("numbers", "1").commit();
        assertEquals("----", banners());
        assertEquals(0, HomeActivity.sizeAd);
        assertNull(recipe.mInterstitialAd);
        premium.edit().clear().commit();
        long hour = 3600000L;
        // A reward stamped one hour ago still hides the banners, while one from 25 hours ago does
        // not, so the cutoff lies between those two ages.
        reward.edit().putString("numbers", String.valueOf(System.currentTimeMillis() - hour)).commit();
        assertEquals("----", banners());
        reward.edit().putString("numbers", String.valueOf(System.currentTimeMillis() - 25 * hour)).commit();
        assertEquals("VVVV", banners());
    }
}
