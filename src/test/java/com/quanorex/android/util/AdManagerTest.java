/*
 * Resets AdManager's static counter through reflection, sets up its interstitial with a plain
 * Activity, and checks when handleInterstitial shows the ad. A counted call shows only on every
 * second count, and only if the ad is loaded. When the ad is not loaded, a later counted call
 * shows it. An uncounted call shows a loaded ad at once.
 */
package com.quanorex.android.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    private Field ad;

    @Before
    public void setUp() throws Exception {
        Field count = AdManager.class.getDeclaredField("interstitialCount");
        count.setAccessible(true);
        // The counter is static and outlives a single test, so it is set back to 0 before each
        // one.
        count.setInt(null, 0);
        ad = AdManager.class.getDeclaredField("interstitialAd");
        ad.setAccessible(true);
        AdManager.initInterstitial(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @Test
    public void interstitialShowsEverySecondCountedCallAndRetriesWhenNotLoaded() throws Exception {
        // The stub posts its load to the main looper, so the ad counts as loaded only after idle.
        idle();
        assertFalse(shows(true));
        assertTrue(shows(true));
        assertFalse(shows(true));
        assertFalse(shows(true));
        idle();
        assertTrue(shows(true));
        idle();
        assertTrue(shows(false));
        idle();
        assertFalse(shows(true));
        assertTrue(shows(true));
    }

    private boolean shows(boolean counted) throws Exception {
        InterstitialAd interstitial = (InterstitialAd) ad.get(null);
        // The ad counts as shown only when it was loaded before the call and not after, because
        // the stub's c() clears the loaded flag.
        boolean loaded = interstitial.b();
        AdManager.handleInterstitial(counted);
        return loaded && !interstitial.b();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
