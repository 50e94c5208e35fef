package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.VideoController;

/**
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves: a plain native ad with a
 * headline, body, call to action and advertiser, and no icon, price, store, rating or video.
 */
public class UnifiedNativeAd {

    private final String headline;
    private final String body;
    private final String callToAction;
    private final String advertiser;
    private final VideoController videoController = new VideoController();

    public UnifiedNativeAd(String headline, String body, String callToAction, String advertiser) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.advertiser = advertiser;
    }

    /** Destroys the ad; the stand-in holds nothing to release. */
    public void a() {
    }

    /** The advertiser. */
    public String b() {
        return advertiser;
    }

    /** The body text. */
    public String c() {
        return body;
    }

    /** The call to action. */
    public String d() {
        return callToAction;
    }

    /** The headline. */
    public String e() {
        return headline;
    }

    /** The icon: none. */
    public Image f() {
        return null;
    }

    /** The price: none. */
    public String h() {
        return null;
    }

    /** The star rating: none. */
    public Double i() {
        return null;
    }

    /** The store: none. */
    public String j() {
        return null;
    }

    /** The video controller, whose a() tells that there is no video. */
    public VideoController k() {
        return videoController;
    }

    /** An image asset of the ad. */
    public interface Image {

        Drawable a();
    }

    /** Receives each native ad that a load gives. */
    public interface OnUnifiedNativeAdLoadedListener {

        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
