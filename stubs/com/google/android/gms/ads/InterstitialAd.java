// Stand-in for the Google Mobile Ads full-screen ad: loads at once and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        // Kept but never read; the real ad requests this unit.
        this.adUnitId = adUnitId;
    }

    /** Becomes loaded after this call, on the main thread. */
    public void loadAd(AdRequest adRequest) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Shows nothing and returns at once, so the caller goes on (RecipeActivity finishes right
     * after). A loaded ad is used up.
     */
    public void show() {
        loaded = false;
    }
}
