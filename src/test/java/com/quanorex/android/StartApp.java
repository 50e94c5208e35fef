/*
 * Binds the service, then launches whichever activity the package manager's launch intent names.
 * After half a second of simulated time, it builds the MusicPlayerActivity that the first activity
 * started. It prints each list row's title and description and whether the mini player is visible,
 * and asserts nothing.
 */
package com.quanorex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quanorex.android.activty.MusicPlayerActivity;
import com.quanorex.musicplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the app under Robolectric as a launcher would and prints what its main screen shows.
 * Run it with the command in the README; Surefire's default run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // The service is bound before any activity exists, so the activity's media browser finds
        // the service's binder when it connects.
        Device.bindMusicService();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        // Half a second of main-looper time is given to the launcher activity before the intent it
        // started is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        MusicPlayerActivity player = Device.startNext(splash, MusicPlayerActivity.class);
        // Runs pending main-looper work, such as the service connection, before the list is read.
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = player.findViewById(R.id.list_view);
        ListAdapter adapter = list.getAdapter();
        System.out.println("Library list, " + adapter.getCount() + " tracks:");
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            System.out.println("  " + ((TextView) row.findViewById(R.id.title)).getText()
                    + " - " + ((TextView) row.findViewById(R.id.description)).getText());
        }
        // The mini player stays hidden when the session has no playback state, as on a fresh start
        // with nothing played.
        boolean miniPlayer = player.findViewById(R.id.playback_controls).getVisibility() == View.VISIBLE;
        System.out.println("Mini player shown: " + miniPlayer);
    }
}
