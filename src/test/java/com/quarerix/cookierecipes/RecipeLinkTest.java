package com.quarerix.cookierecipes;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RecipeLinkTest {

    @Test
    public void viewLinkWithNumOpensThatRecipe() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("cookierecipes://recipe?num=42"));
        // Resolution uses the manifest's intent filters, so a wrong scheme or host fails here,
        // before the activity is built.
        String target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name;
        assertEquals(RecipeActivity.class.getName(), target);

        RecipeActivity recipe = Robolectric.buildActivity(RecipeActivity.class, link).setup().get();
        // Recipe 42 of the bundled list; 41 is Mocha Cookies, 43 Apple Cinnamon Oat Cookies.
        assertEquals("Candy Cane Cookies", ((TextView) recipe.findViewById(R.id.recipeTitle)).getText().toString());
    }
}
