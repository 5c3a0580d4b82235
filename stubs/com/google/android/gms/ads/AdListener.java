// Stand-in for the Google Mobile Ads listener: override the events you care about.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
