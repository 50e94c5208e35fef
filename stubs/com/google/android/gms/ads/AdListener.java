package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves: ad events, overridden as
 * needed.
 */
public abstract class AdListener {

    /** Called when a shown ad closes. */
    public void a() {
    }

    /** Called when a load fails; the stand-in never fails. */
    public void onAdFailedToLoad(int errorCode) {
    }
}
