/*
 * Splash screen that runs three jobs at once: it checks in-app billing for one SKU and stores a
 * purchase flag in preferences; it may download a locale-specific update JSON from Firebase
 * Storage into the app data directory; and it then loads recipes into the ArrayStore application
 * object and starts HomeActivity. Two paths can launch the home screen: waitThreeSeconds, called
 * when the update check settles (recipes load at once, the start follows after 3 s), and a 10 s
 * fallback posted in onCreate. updateIsDownloaded blocks launching while a download is in flight,
 * and alreadyStart lets only the first eligible path launch. Back presses and focus changes are
 * ignored.
 */
package com.quarerix.cookierecipes;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.quarerix.cookierecipes.util.IabHelper;
import com.quarerix.cookierecipes.util.IabResult;
import com.quarerix.cookierecipes.util.Inventory;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.wang.avi.AVLoadingIndicatorView;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SplashScreenActivity extends AppCompatActivity {

    Context context;
    IabHelper mHelper;
    /**
     * True while no download is in flight; set false just before a download starts and back to
     * true in each download callback.
     */
    boolean updateIsDownloaded;
    /**
     * Set by whichever path launches first, so recipe loading and startActivity happen once.
     */
    boolean alreadyStart = false;
    List additionalSkuList;
    String SKU_NOADS = "no_ads_app";
    SharedPreferences mSettings;
    private FirebaseAnalytics mFirebaseAnalytics;

    public static final String APP_PREFERENCES = "premium";
    public static final String APP_PREFERENCES_NUMBER = "numbers";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());

        setContentView(R.layout.activity_splash_screen);

        context = this;

        // Starts true so the fallback can launch even if no download ever begins.
        updateIsDownloaded = true;

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        AVLoadingIndicatorView avi = (AVLoadingIndicatorView) findViewById(R.id.avi);
        avi.show();

        additionalSkuList = new ArrayList();
        additionalSkuList.add(SKU_NOADS);

        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);

        String base64PublicKey = String.valueOf(getText(R.string.base64PublicKey));
        mHelper = new IabHelper(this, base64PublicKey);

        // On a successful query, an owned purchase of SKU_NOADS writes "1" under "numbers" in the
        // "premium" preferences. A failure or a missing purchase only logs, leaving any stored
        // value unchanged.
        final IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                if (result.isFailure()) {
                    Log.e("NAG", "Не считало список" + result.getMessage());
                    return;
                }
                if (inventory.hasPurchase(SKU_NOADS)) {
                    Log.e("NAG", "Рекламу удаляем ");
                    SharedPreferences.Editor editor = mSettings.edit();
                    editor.putString(APP_PREFERENCES_NUMBER, "1");
                    editor.apply();
                } else Log.e("NAG", "Не сделан заказ ");

            }
        };

        // Setup is asynchronous; the inventory query starts only after setup succeeds. If another
        // async operation is already running, the exception is caught and printed and no query is
        // made.
        mHelper.startSetup(new
                                   IabHelper.OnIabSetupFinishedListener() {
                                       public void onIabSetupFinished(IabResult result) {
                                           if (!result.isSuccess()) {
                                               // Oh noes, there was a problem.
                                               Log.d("Tag", "Problem setting up In-app Billing: " + result);
                                           }
                                           // Hooray, IAB is fully set up!
                                           if (result.isSuccess()) {
                                               Log.d("TAG", "Horay, IAB is fully set up!");
                                               try {
                                                   mHelper.queryInventoryAsync(true, additionalSkuList, mQueryFinishedListener);
                                               } catch (IabHelper.IabAsyncInProgressException e) {
                                                   e.printStackTrace();
                                               }
                                           }
                                       }
                                   });

        // The update check and the 10 s fallback run side by side.
        checkDownloadUpdate();
        Handler handler2 = new Handler();
        handler2.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        // If a download is still running at 10 s this does nothing, and the
                        // download callback's waitThreeSeconds launches instead. Here recipes load
                        // and HomeActivity starts with no extra delay.
                        if (updateIsDownloaded && !alreadyStart) {
                            alreadyStart = true;
                            OpenRecipeFile recipeFile = new OpenRecipeFile(context);
                            ArrayStore arr = ((ArrayStore) getApplicationContext());
                            arr.array = recipeFile.readJson();
                            startActivity(new Intent(SplashScreenActivity.this, HomeActivity.class));
                            System.gc();
                            finish();
                        }

                    }
                },
                10000);
    }

    public void getUpdateFromStorageOrNot() {
        String pathToUpdate = String.valueOf(getText(R.string.path_to_update));
        FirebaseStorage storage = FirebaseStorage.getInstance();
        final StorageReference storageRef = storage.getReference();
        final StorageReference updateRef = storageRef.child(pathToUpdate);
        String locale = getResources().getConfiguration().locale.getLanguage();

        // Locales uk, ru, kk, az and be get updateru.json; any other language, for example de,
        // gets updateen.json.
        boolean forRussians = locale.equals("uk");
        forRussians |= locale.equals("ru");
        forRussians |= locale.equals("kk");
        forRussians |= locale.equals("az");

        String fileName = "updateen.json";
        if (forRussians | locale.equals("be")) {
            fileName = "updateru.json";
        }

        final String packageName = getPackageName();
        final File file = new File("data/data/" + packageName + "/" + fileName);
        // A read-only file marks a completed download. A missing or writable file means a fresh
        // download; an existing read-only file leads to the metadata comparison below. The
        // condition reduces to !file.exists() || file.canWrite().
        if (!file.exists() || (file.exists() & file.canWrite())) {
            ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
            // Without a network no download starts, and the launch path runs at once.
            if (activeNetwork != null && activeNetwork.isConnected()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    waitThreeSeconds();
                }
                final FileDownloadTask downloadTask = updateRef.getFile(file);
                updateIsDownloaded = false;
                downloadTask
                        .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                                // Making the file read-only marks it complete, so the next run
                                // takes the metadata branch instead of downloading again.
                                file.setReadOnly();
                                updateIsDownloaded = true;
                                waitThreeSeconds();
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                // On failure the partial file is deleted, so the next run
                                // downloads from scratch.
                                file.delete();
                                updateIsDownloaded = true;
                                waitThreeSeconds();
                            }
                        });
            } else {
                updateIsDownloaded = true;

                waitThreeSeconds();
            }
        } else {
            // Existing read-only file: its age is compared with the server copy's creation time.
            if (file.exists() & !file.canWrite()) {
                updateRef.getMetadata().addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
                    @Override
                    public void onSuccess(StorageMetadata storageMetadata) {
                        // download again only when the server copy is newer than the local file
                        if (storageMetadata.getCreationTimeMillis() > file.lastModified()) {
                            // Delete and recreate so the new download replaces the old content;
                            // the new file is writable until the download succeeds.
                            file.delete();
                            try {
                                file.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                                waitThreeSeconds();
                            }
                            updateIsDownloaded = false;
                            updateRef.getFile(file)
                                    .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                                        @Override
                                        public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                                            file.setReadOnly();
                                            updateIsDownloaded = true;
                                            waitThreeSeconds();
                                        }
                                    })
                                    .addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            file.delete();
                                            updateIsDownloaded = true;
                                            waitThreeSeconds();
                                        }
                                    });
                        } else {
                            updateIsDownloaded = true;

                            waitThreeSeconds();
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // If the metadata cannot be read, the existing file is kept and launching
                        // proceeds.
                        updateIsDownloaded = true;

                        waitThreeSeconds();
                    }
                });
            }
        }

    }

    /**
     * Loads recipes immediately and delays the start of HomeActivity by 3 s; it does nothing while
     * a download is in flight or after a launch.
     */
    public void waitThreeSeconds() {
        if (updateIsDownloaded && !alreadyStart) {
            alreadyStart = true;
            OpenRecipeFile recipeFile = new OpenRecipeFile(SplashScreenActivity.this);
            ArrayStore arr = ((ArrayStore) getApplicationContext());
            arr.array = recipeFile.readJson();
            Handler handler = new Handler();
            handler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            startActivity(new Intent(SplashScreenActivity.this, HomeActivity.class));
                            System.gc();
                            finish();
                        }
                    },
                    3000);
        }
    }

    /**
     * When offline, storage is skipped entirely and waitThreeSeconds runs at once.
     */
    public void checkDownloadUpdate() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            getUpdateFromStorageOrNot();
        } else {
            waitThreeSeconds();
        }
    }

    /**
     * Empty override: focus changes trigger nothing on this screen.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    /**
     * Empty override: Back does nothing, so the splash stays until one of the launch paths
     * finishes it.
     */
    @Override
    public void onBackPressed() {
    }
}
