/*
 * Launches the activity named by the app's launch intent and checks what it does on a timed
 * schedule. On start it creates the "musicApp" notification channel and shows the app name in the
 * second child of its root layout. After 500 ms of main-looper time it starts MusicPlayerActivity
 * and finishes. Stopping it before that point means it opens nothing.
 */
package com.quanorex.android.activty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanorex.musicplayer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private ActivityController<? extends Activity> controller;
    private Activity splash;
    private long launched;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The class is taken from the package manager's launch intent, so the test follows
        // whichever activity the manifest declares as the launcher.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> type =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // The clock is read before setup(), so any looper time that setup uses counts toward the
        // 500 ms; idleUntil measures from this value.
        launched = SystemClock.uptimeMillis();
        controller = Robolectric.buildActivity(type, launch).setup();
        splash = controller.get();
    }

    @Test
    public void launchCreatesChannelAndOpensPlayerAfter500ms() {
        assertNotNull(splash.getSystemService(NotificationManager.class).getNotificationChannel("musicApp"));
        ViewGroup root = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(splash.getString(R.string.app_name), ((TextView) root.getChildAt(1)).getText().toString());
        // At 499 ms nothing may have started yet; one more millisecond at the next step must
        // trigger the hand-off.
        idleUntil(499);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
        idleUntil(500);
        assertEquals(MusicPlayerActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void stoppedSplashOpensNothing() {
        idleUntil(300);
        // Stopping at 300 ms and then idling well past 500 ms checks that the pending start is
        // dropped once the activity is no longer visible.
        controller.pause().stop();
        idleUntil(1000);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }

    /**
     * Advances the main looper to a time measured from launch rather than from now. For example,
     * with launched at 1000 and the clock at 1200, idleUntil(499) idles 299 ms, reaching 1499.
     */
    private void idleUntil(long msAfterLaunch) {
        long ms = launched + msAfterLaunch - SystemClock.uptimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
