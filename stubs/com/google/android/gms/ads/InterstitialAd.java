package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves: an interstitial that is
 * loaded once its load completes on the main looper, and that shows nothing. No network is used.
 */
public class InterstitialAd {

    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /** The stand-in asks no server, so the unit id is not kept. */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> loaded = true);
    }

    /** Whether a loaded ad is waiting to be shown. */
    public boolean b() {
        return loaded;
    }

    /** Shows nothing: the loaded ad counts as shown and closed at once. */
    public void c() {
        loaded = false;
        adListener.a();
    }
}
