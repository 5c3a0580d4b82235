/*
 * Signs in anonymously and seeds the local favourites preference with one recipe number. It then
 * checks, through the home screen's favourites tab, that the local list and the user's database
 * node stay in step in both directions. Node writes update the list and the preference while the
 * home activity is resumed, are ignored while it is stopped, and are picked up on restart.
 * Toggling the favourite in RecipeActivity clears the node. A late rating read for a recipe
 * already removed must leave the view with id top visible.
 */
package com.quarerix.cookierecipes;

import android.content.SharedPreferences;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.quarerix.cookierecipes.RecipeTest.*;
import static org.junit.Assert.*;

/** Signed in; alone in its class, since every listener of a JVM hears Favorites/<uid>. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesSignedInTest {

    @Test
    public void favouritesFollowTheUsersDatabaseNode() {
        FirebaseAuth.getInstance().signInAnonymously();
        String node = "Favorites/" + FirebaseAuth.getInstance().getCurrentUser().getUid();
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("myfavoritesnew", 0);
        // commit writes synchronously, so the value is in place before the home screen is built.
        prefs.edit().putString("numbers", "500002").commit();

        new ShoppingListTest().loadRecipes();
        ActivityController<HomeActivity> controller = ShoppingListTest.home();
        HomeActivity home = controller.get();
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(1).select();
        idle();
        View fav = ((ViewGroup) home.findViewById(R.id.viewpager)).getChildAt(1);
        // The number stored locally has ended up in the user's node once the tab loaded.
        assertEquals("500002", value(node));
        assertEquals("Gingerbread Men", text(home, R.id.textTitle));

        // A remote change replaces the shown favourite and is copied back into the local
        // preference.
        FirebaseDatabase.getInstance().getReference().child(node).setValue("500005");
        idle();
        assertEquals("Fudgy Brownies", text(home, R.id.textTitle));
        assertEquals("500005", prefs.getString("numbers", null));

        // The list stops following the node while the home screen is away, and catches up on return.
        controller.pause().stop();
        FirebaseDatabase.getInstance().getReference().child(node).setValue("500003");
        idle();
        // While the activity is stopped, the node change does not reach the preference.
        assertEquals("500005", prefs.getString("numbers", null));
        controller.restart().resume();
        idle();
        // On restart and resume the list reads the node again and shows the value written while
        // stopped.
        assertEquals("Oatmeal Raisin Cookies", text(home, R.id.textTitle));

        RecipeActivity r = open("500003").get();
        assertEquals(R.drawable.favor_active_for_recipe, drawable(r, R.id.buttonFavor));
        r.findViewById(R.id.buttonFavor).performClick();
        idle();
        // Tapping the already active favourite button removes the only favourite, and the node
        // becomes the empty string.
        assertEquals("", value(node));
        assertEquals(View.VISIBLE, fav.findViewById(R.id.top).getVisibility());

        // A rating read that answers after the list was emptied again writes into no row.
        review("500001", "u1", 5);
        // Setting and then clearing back to back lets the list briefly hold 500001 and start a
        // rating read, and then become empty before that read answers.
        FirebaseDatabase.getInstance().getReference().child(node).setValue("500001");
        FirebaseDatabase.getInstance().getReference().child(node).setValue("");
        idle();
        assertEquals(View.VISIBLE, fav.findViewById(R.id.top).getVisibility());
    }
}
