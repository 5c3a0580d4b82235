/*
 * Checks the shopping list against the signed-in user's node Ingredients/<uid>, which holds the
 * whole list as one newline-separated string. The local file seeds an empty node, later remote
 * values replace both the file and the tab's rows, and local adds and removals are written back. A
 * fresh anonymous sign-in and the loaded recipe list are set up before each test.
 */
package com.quarerix.cookierecipes;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static com.quarerix.cookierecipes.ShoppingListTest.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Shopping list while signed in: it follows Ingredients/<uid>. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShoppingListTest.TextToast.class, qualifiers = "w360dp-h1900dp")
public class ShoppingSyncTest {

    DatabaseReference node;

    @Before
    public void signIn() {
        // Reuses ShoppingListTest's setup, so its static app field, which write and file use,
        // points at this run's application.
        new ShoppingListTest().loadRecipes();
        FirebaseAuth.getInstance().signInAnonymously();
        node = FirebaseDatabase.getInstance().getReference()
                .child("Ingredients").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    String remote() {
        final Object[] value = {null};
        node.addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) { value[0] = snapshot.getValue(); }
            public void onCancelled(DatabaseError error) { }
        });
        shadowOf(getMainLooper()).idle();
        // The node holds one plain string, so the snapshot value is cast straight to String.
        return (String) value[0];
    }

    @Test
    public void emptyNodeIsSeededThenRemoteWinsAndChangesGoBack() throws Exception {
        write("sugar\n");
        ActivityController<HomeActivity> controller = home();
        HomeActivity home = controller.get();
        RecyclerView list = shoppingTab(home);
        // The node started empty, so opening the tab seeded it with the file's contents.
        assertEquals("sugar\n", remote());
        assertEquals(Arrays.asList("sugar"), rows(list));

        // A remote write replaces both the listed rows and the local file.
        node.setValue("milk\neggs\n");
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("milk", "eggs"), rows(list));
        assertEquals("milk\neggs\n", file());

        // With home stopped, an ingredient tapped on a recipe screen is still appended to the
        // node.
        controller.pause().stop();
        click(openRecipe(home).getChildAt(1));
        assertEquals("milk\neggs\n115 g butter, softened\n", remote());

        controller.restart().resume();
        shadowOf(getMainLooper()).idle();
        click(list.getChildAt(0));
        remove(home, AlertDialog.BUTTON_NEUTRAL);
        assertEquals("eggs\n115 g butter, softened\n", remote());
        remove(home, AlertDialog.BUTTON_POSITIVE);
        // Removing everything stores an empty string in the node rather than deleting it, and also
        // empties the file.
        assertEquals("", remote());
        assertEquals("", file());

        // A stopped recipe screen and a closed home screen no longer hear the node.
        home.openRecipe("500001");
        ActivityController<RecipeActivity> recipe = Robolectric.buildActivity(
                RecipeActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        shadowOf(getMainLooper()).idle();
        recipe.pause().stop();
        controller.pause().stop().destroy();
        node.setValue(null);
        shadowOf(getMainLooper()).idle();
        assertEquals("", remote());
    }
}
