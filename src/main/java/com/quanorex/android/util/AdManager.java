/*
 * Holds static, process-wide ad state and shows three kinds of Google Mobile Ads: a banner sized
 * to the screen width, an interstitial tried on every second counted event, and a native ad
 * inflated into a container. initInterstitial must run before handleInterstitial, since it creates
 * the shared interstitialAd and starts its first load. Its listener then requests a new ad through
 * reloadInterstitial each time the a() callback runs. Each showBanner call replaces bannerView,
 * and each loaded native ad replaces nativeAd, so only the latest of each is referenced.
 */
package com.quanorex.android.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quanorex.musicplayer.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class AdManager {

    /**
     * Number of counted handleInterstitial calls needed before a show is attempted.
     */
    private static int interstitialLimit = 2;
    private static int interstitialCount = 0;
    private static InterstitialAd interstitialAd;
    private static AdView bannerView;
    private static UnifiedNativeAd nativeAd;

    private static AdSize buildAdSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // Converts pixels to a density-independent width and truncates it: 1080 px at density 2.75
        // gives 392.7, so 392.
        int adWidth = (int) (widthPixels / density);

        return AdSize.a(activity, adWidth);
    }

    /**
     * Called from the interstitial listener. It loads a new ad into the same interstitialAd
     * instance.
     */
    static void reloadInterstitial() {
        loadInterstitial();
    }

    //  Banner
    public static void showBanner(Activity activity, LinearLayout adContainerView) {
        // Create a new ad view.
        bannerView = new AdView(activity);
        bannerView.setAdUnitId(activity.getResources().getString(R.string.admob_banner));
        // The view is attached first, and loadBanner then sets its size and starts loading. The
        // unit id must be set before loadAd is called.
        adContainerView.addView(bannerView);

        loadBanner(activity);
    }

    //  Native Ad

    private static void populateNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Some assets are guaranteed to be in every UnifiedNativeAd.
        adView.setMediaView(adView.findViewById(R.id.ad_media));
        // Media is scaled to fill its view and cropped, not letterboxed.
        adView.getMediaView().setImageScaleType(ImageView.ScaleType.CENTER_CROP);
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
        // check before trying to display them.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.e());

        // The headline is set without a null check. Each slot below is hidden with INVISIBLE when
        // its value is null, which keeps its space in the layout.
        if (nativeAd.c() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.c());
        }

        if (nativeAd.d() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((TextView) adView.getCallToActionView()).setText(nativeAd.d());
        }

        if (nativeAd.f() == null) {
            // GONE rather than INVISIBLE, so a missing icon also gives up its layout space.
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.f().a());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.h() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.h());
        }

        if (nativeAd.j() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.j());
        }

        if (nativeAd.i() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.i().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.b() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.b());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);

        // Get the video controller for the ad.
        VideoController vc = nativeAd.k();

        // Callbacks are registered only when vc.a() is true. The override just defers to the
        // superclass.
        if (vc.a()) {

            // Create a new VideoLifecycleCallbacks object and pass it to the VideoController.
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void a() {
                    super.a();
                }
            });
        }
    }

    //  Interstitial
    public static void handleInterstitial(boolean count) {
        // Trace with limit 2: the first counted call makes the count 1. The second makes it 2; if
        // interstitialAd.b() is true, c() is called and the count resets to 0. Otherwise it drops
        // back to 1, so the very next counted call tries again.
        if (count) {
            interstitialCount++;
            if (interstitialLimit == interstitialCount) {
                if (interstitialAd.b()) {
                    interstitialAd.c();
                    interstitialCount = 0;
                } else {
                    interstitialCount--;
                }
            }
        } else {
            // Uncounted calls skip the counter and call c() whenever b() is true, leaving the
            // count as it was.
            if (interstitialAd.b()) {
                interstitialAd.c();
            }
        }
    }

    private static void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    public static void initInterstitial(Activity activity) {
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(activity.getResources().getString(R.string.admob_interstitial));
        // The listener reuses this same instance for the next load instead of creating a new
        // InterstitialAd.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void a() {
                AdManager.reloadInterstitial();
            }
        });
        loadInterstitial();
    }

    public static void loadNativeAd(Activity activity, LinearLayout adContainerView) {
        AdLoader.Builder builder = new AdLoader.Builder(activity,
                activity.getResources().getString(R.string.admob_native));
        builder.forUnifiedNativeAd(ad -> {
            // The previously held ad has a() called on it before being replaced, so the field
            // holds only the newest ad.
            if (nativeAd != null) {
                nativeAd.a();
            }
            nativeAd = ad;
            // Inflated with no parent. After it is populated, the container is cleared so it holds
            // only this one view.
            UnifiedNativeAdView adView = (UnifiedNativeAdView) activity.getLayoutInflater().inflate(R.layout.ad_unified, null);
            populateNativeAd(ad, adView);
            adContainerView.removeAllViews();
            adContainerView.addView(adView);
        });
        VideoOptions videoOptions = new VideoOptions.Builder().build();
        NativeAdOptions.Builder optionsBuilder = new NativeAdOptions.Builder();
        optionsBuilder.setVideoOptions(videoOptions);
        builder.withNativeAdOptions(optionsBuilder.build());

        // A load failure only shows a short toast with the error code, and no retry is made.
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Toast.makeText(activity, "Failed to load native ad: "
                        + errorCode, Toast.LENGTH_SHORT).show();
            }
        });

        AdLoader adLoader = builder.build();
        // Makes one request per call. Each successful load runs the callback above and replaces
        // whatever the container showed.
        adLoader.loadAd(new AdRequest.Builder().build());

    }

    private static void loadBanner(Activity activity) {
        // Create an ad request.
        AdRequest adRequest =
                new AdRequest.Builder().build();

        // The size is recomputed from the current display each time a banner loads.
        AdSize adSize = buildAdSize(activity);
        bannerView.setAdSize(adSize);
        bannerView.loadAd(adRequest);
    }
}
