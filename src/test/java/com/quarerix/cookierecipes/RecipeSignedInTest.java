/*
 * Signs in anonymously with the display name Bob before every test. Each test fills the review
 * form on a recipe's reviews tab and checks what lands in the database under
 * posts/user-posts/<number>/<uid>, the toast shown and the review count label. The open, idle,
 * value and text helpers come from RecipeTest through the static import.
 */
package com.quarerix.cookierecipes;

import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.UserProfileChangeRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static com.quarerix.cookierecipes.RecipeTest.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class RecipeSignedInTest {

    /**
     * Captured after sign-in so tests can build the path of the user's own post.
     */
    private String uid;

    @Before
    public void signIn() {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.signInAnonymously();
        auth.getCurrentUser().updateProfile(new UserProfileChangeRequest.Builder().setDisplayName("Bob").build());
        uid = auth.getCurrentUser().getUid();
    }

    /** The recipe's reviews tab with the text typed in and the given star tapped (0: none). */
    private RecipeActivity reviewForm(String number, int star) {
        RecipeActivity r = open(number).get();
        ((TabLayout) r.findViewById(R.id.tabs)).getTabAt(2).select();
        // Idling lets the tab switch lay out the reviews page before its views are looked up.
        idle();
        ((EditText) r.findViewById(R.id.textBody)).setText("Great");
        // The bar is found from the text field's grandparent, so it is the one on the review form
        // rather than the recipe header's bar with the same id.
        View bar = ((View) r.findViewById(R.id.textBody).getParent().getParent()).findViewById(R.id.ratingBar);
        if (star > 0) {
            // Aims at the centre of the chosen star: with a 500 px bar, star 4 gives x = 500 * 3.5
            // / 5 = 350.
            float x = bar.getWidth() * (star - 0.5f) / 5;
            long t = SystemClock.uptimeMillis();
            // A down and an up at the same point and time make a tap, and y = 5 keeps it inside
            // the bar.
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 5, 0));
        }
        r.findViewById(R.id.buttonSend).performClick();
        idle();
        return r;
    }

    @Test
    public void reviewFormPostsStarsAndText() {
        RecipeActivity r = reviewForm("500004", 4);
        assertEquals("Thank you! Your review was sent", ShadowToast.getTextOfLatestToast());
        Map<?, ?> post = (Map<?, ?>) value("posts/user-posts/500004/" + uid);
        assertEquals(4L, post.get("starCount"));
        assertEquals("Great", post.get("body"));
        assertEquals("Bob", post.get("author"));
        assertEquals(uid, post.get("uid"));
        assertEquals("(1)", text(r, R.id.textKol));
    }

    @Test
    public void reviewWithoutStarsIsRefused() {
        RecipeActivity r = reviewForm("500006", 0);
        assertEquals("Please give the recipe at least one star", ShadowToast.getTextOfLatestToast());
        assertNull(value("posts/user-posts/500006"));
        assertEquals("(0)", text(r, R.id.textKol));
    }
}
