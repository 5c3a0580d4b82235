/*
 * Robolectric tests of the splash screen start-up. Each run points the app at a temporary storage
 * folder through the cookierecipes.storage system property, and update files are placed under its
 * updates folder. Most tests can also bind an in-process billing service where the Play Store
 * would answer. They launch SplashScreenActivity, advance the main looper's clock, then check the
 * ArrayStore application's recipe list, the premium preference, the local copies under data/data
 * and the activity started next. The expected list is 72 bundled recipes (English numbered from
 * 500000, the Russian group from 0), with an update file adding a 73rd.
 */
package com.quarerix.cookierecipes;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.PlayBillingStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    /** The billing stand-in, noting the thread that asks it for the purchases. */
    static class Billing extends PlayBillingStandIn {
        final CountDownLatch asked = new CountDownLatch(1);
        /**
         * volatile because it is written on whichever thread calls getPurchases and read on the
         * test thread in awaitAnswer.
         */
        volatile Thread asker;

        @Override
        public synchronized Bundle getPurchases(int version, String pkg, String type, String token) {
            // Set before the countdown, so asker is never null once await returns.
            asker = Thread.currentThread();
            asked.countDown();
            return super.getPurchases(version, pkg, type, token);
        }

        /**
         * Waits up to 5 s for the purchase query and up to 5 s more for the asking thread to end.
         * It then runs what is queued on the main looper, so the outcome of the check is applied
         * before the test asserts.
         */
        void awaitAnswer() throws InterruptedException {
            assertTrue(asked.await(5, TimeUnit.SECONDS));
            asker.join(5000);
            shadowOf(getMainLooper()).idle();
        }
    }

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    private ArrayStore app;

    @Before
    public void setUp() {
        // The cast holds only while the test application is ArrayStore.
        app = (ArrayStore) RuntimeEnvironment.getApplication();
        // A relative path under the working directory, standing for the app's private data folder;
        // the app's local update copies are written there.
        local("").mkdirs();
        new File(storage.getRoot(), "updates").mkdir();
        System.setProperty("cookierecipes.storage", storage.getRoot().getPath());
    }

    @After
    public void cleanUp() {
        // Only the two update copies are removed, so each test starts without a downloaded copy;
        // languageListPicksRussianOrEnglishFiles also calls this between languages.
        local("updateen.json").delete();
        local("updateru.json").delete();
    }

    private static File local(String name) {
        return new File("data/data/com.quarerix.cookierecipes/" + name);
    }

    private static String update(String title) {
        // For example, update("Update") is one recipe titled Update with number 72, which the
        // tests expect as entry 72 after the 72 bundled ones.
        return "{\"Recipes\":[{\"title\":\"" + title + "\",\"number\":72}]}";
    }

    private void put(String name, String json) throws Exception {
        // Writes into the updates folder made in setUp, where the app looks for new files.
        Files.write(new File(storage.getRoot(), "updates/" + name).toPath(), json.getBytes("UTF-8"));
    }

    /** Launches the splash screen; billing (if not null) answers the Play Store's bind. */
    private SplashScreenActivity launch(PlayBillingStandIn billing) {
        // With null no service is registered, so the bind gets no answer and billing stays
        // unavailable.
        if (billing != null) {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                    new ComponentName("com.android.vending", "InAppBillingService"), billing);
        }
        // setup() drives the activity through create, start, resume and visible.
        return Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
    }

    private SplashScreenActivity start(PlayBillingStandIn billing) {
        SplashScreenActivity splash = launch(billing);
        // 3100 ms is just past the delayed start: the first test sees nothing started at 2900 ms
        // and HomeActivity at 3100 ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3100));
        return splash;
    }

    private String premium() {
        // An empty string means no premium numbers were saved, which the tests treat as unpaid.
        return app.getSharedPreferences("premium", 0).getString("numbers", "");
    }

    @Test
    public void startChecksPurchaseAndUpdateLoadsRecipesAndOpensHome() throws Exception {
        put("updateen.json", update("Update"));
        Billing billing = new Billing();
        SplashScreenActivity splash = launch(billing);
        assertTrue(splash.findViewById(R.id.avi).isShown());
        // The purchase query must already be under way before the clock is advanced.
        assertTrue(billing.asked.await(5, TimeUnit.SECONDS));

        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(HomeActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        ArrayList<Recipes> recipes = app.array;
        // 72 bundled recipes plus the one from the update file.
        assertEquals(73, recipes.size());
        for (int i = 0; i < 72; i++) {
            assertEquals(500000 + i, recipes.get(i).number);
        }
        assertEquals("Update", recipes.get(72).title);
        // the finished download is marked read-only
        assertFalse(Files.getPosixFilePermissions(local("updateen.json").toPath())
                .contains(PosixFilePermission.OWNER_WRITE));
        // the 10 s fallback does not start it a second time
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(8));
        // By now 11.1 s have passed, beyond the 10 s fallback, and still no second start.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void billingUnavailableOrUnverifiedPurchaseLeavesAppUnpaid() throws Exception {
        start(null); // no service answers the bind
        assertEquals("", premium());

        Billing billing = new Billing();
        // An owned no_ads_app purchase whose signature the app does not accept, as the assertion
        // below shows.
        billing.addPurchase("no_ads_app",
                "{\"productId\":\"no_ads_app\",\"purchaseState\":0,\"purchaseToken\":\"t\"}", "c2lnbmF0dXJl");
        start(billing);
        // The check may finish off the main thread, so the test waits for it before reading the
        // preference.
        billing.awaitAnswer();
        assertEquals("", premium());
    }

    @Test
    public void missingOrDamagedUpdateLeavesBundledRecipes() throws Exception {
        start(null);
        assertEquals(72, app.array.size());
        assertFalse(local("updateen.json").exists());

        // Truncated JSON: the damaged update must be ignored, leaving the 72 bundled recipes.
        put("updateen.json", "{\"Recipes\":[{\"title\":");
        start(null);
        assertEquals(72, app.array.size());
        assertEquals(500071, app.array.get(71).number);
    }

    @Test
    public void newerUpdateReplacesOlderLocalCopy() throws Exception {
        File old = local("updateen.json");
        Files.write(old.toPath(), update("Old").getBytes("UTF-8"));
        // Made one day (86400000 ms) older, so the copy in storage counts as newer.
        old.setLastModified(System.currentTimeMillis() - 86400000L);
        // Read-only, as a finished download is left; the app must still replace it.
        old.setReadOnly();
        put("updateen.json", update("Newer"));

        start(null);
        assertEquals(update("Newer"), new String(Files.readAllBytes(old.toPath()), "UTF-8"));
        assertEquals(73, app.array.size());
        assertEquals("Newer", app.array.get(72).title);
    }

    @Test
    @Config(qualifiers = "ru")
    public void russianGetsRussianFilesAndIndexNumbers() throws Exception {
        put("updateen.json", update("Update"));
        put("updateru.json", update("Обновление"));
        start(null);
        assertEquals(73, app.array.size());
        for (int i = 0; i < 72; i++) {
            // In Russian the bundled recipes are numbered 0 to 71 instead of 500000 to 500071.
            assertEquals(i, app.array.get(i).number);
        }
        assertEquals("Классическое сахарное печенье", app.array.get(0).title);
        assertEquals("Обновление", app.array.get(72).title);
    }

    @Test
    public void languageListPicksRussianOrEnglishFiles() throws Exception {
        put("updateen.json", update("en"));
        put("updateru.json", update("ru"));
        // uk, kk, az and be should get the Russian files; de falls back to English.
        for (String lang : new String[] {"uk", "kk", "az", "be", "de"}) {
            RuntimeEnvironment.setQualifiers(lang);
            start(null);
            boolean russian = !lang.equals("de");
            // The second recipe is number 1 in Russian and 500001 in English.
            assertEquals(lang, russian ? 1 : 500001, app.array.get(1).number);
            assertEquals(lang, russian ? "ru" : "en", app.array.get(72).title);
            assertEquals(lang, russian ? "Сахар" : "Sugar",
                    Kcal.fromJson(new OpenKcalFile(app).readJson()).get(1).name);
            // Removes the copies this language produced, so the next one downloads afresh.
            cleanUp();
        }
    }

    @Test
    public void calorieTableInEnglishAndRussian() {
        ArrayList<Kcal> table = Kcal.fromJson(new OpenKcalFile(app).readJson());
        assertEquals(8, table.size());
        Kcal flour = table.get(0);
        // The first row shows name, protein, fat, carbohydrate and kcal, joined by spaces.
        assertEquals("Wheat flour 10.3 1.0 76.3 364",
                flour.name + " " + flour.prot + " " + flour.fat + " " + flour.carb + " " + flour.kcal);

        // Switches the locale, so the next read returns the Russian table.
        RuntimeEnvironment.setQualifiers("ru");
        table = Kcal.fromJson(new OpenKcalFile(app).readJson());
        assertEquals(8, table.size());
        assertEquals("Мука пшеничная", table.get(0).name);
    }
}
