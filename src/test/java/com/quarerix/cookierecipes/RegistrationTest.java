/*
 * Follows a signed-out user from a recipe's reviews tab, which shows a seeded review but no send
 * button, through the sign-in prompt to RegistrationActivity and back. An empty name is refused
 * with a toast and no user is created, while a typed name signs in and closes the screen. After a
 * pause and resume, the recipe screen shows the review form.
 */
package com.quarerix.cookierecipes;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.quarerix.cookierecipes.RecipeTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Starts signed out and signs in, so it has a JVM of its own. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    @Test
    public void reviewsTabListsReviewsAndItsSignInPromptSignsIn() {
        review("500003", "u1", 4);
        ActivityController<RecipeActivity> c = open("500003");
        RecipeActivity r = c.get();
        ((TabLayout) r.findViewById(R.id.tabs)).getTabAt(2).select();
        idle();
        assertEquals("Ann", text(r, R.id.userName));
        assertEquals("Nice", text(r, R.id.feedBody));
        // While signed out, the send button is absent from the tab, not just hidden.
        assertNull(r.findViewById(R.id.buttonSend));

        r.findViewById(R.id.buttonSign).performClick();
        Activity reg = Robolectric.buildActivity(RegistrationActivity.class, shadowOf(r).getNextStartedActivity()).setup().get();
        reg.findViewById(R.id.buttonSignIn).performClick();
        idle();
        assertEquals("Enter your name", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(reg.isFinishing());
        ((EditText) reg.findViewById(R.id.editName)).setText("Bob");
        reg.findViewById(R.id.buttonSignIn).performClick();
        idle();
        assertEquals("Bob", FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
        assertTrue(reg.isFinishing());

        // Pausing and resuming the screen makes it pick up the new user, and the existing review
        // stays listed.
        c.pause().resume();
        idle();
        assertNotNull(r.findViewById(R.id.buttonSend));
        assertEquals("Ann", text(r, R.id.userName));
    }
}
