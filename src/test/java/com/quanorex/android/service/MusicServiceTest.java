/*
 * Drives the music service through the MediaControllerCompat of a MusicPlayerActivity, with
 * Device.SessionController installed as a shadow. The main looper is advanced by hand, so nothing
 * happens between calls until idle runs. The tests check playback state and media id after play,
 * pause, seek, skip and end of track. They also check the notification posted while playing,
 * including its content intent, which opens the full-screen player.
 */
package com.quanorex.android.service;

import static android.support.v4.media.session.PlaybackStateCompat.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;

import com.quanorex.android.Device;
import com.quanorex.android.activty.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.SessionController.class)
public class MusicServiceTest {

    private ActivityController<MusicPlayerActivity> main;
    private MediaControllerCompat controller;
    private MediaControllerCompat.TransportControls controls;

    @Before
    public void setUp() {
        Device.bindMusicService();
        main = Robolectric.buildActivity(MusicPlayerActivity.class).setup();
        // Runs the work queued during setup before the controller is read from the activity.
        idle(0);
        controller = MediaControllerCompat.getMediaController(main.get());
        controls = controller.getTransportControls();
    }

    /**
     * With 0 this runs only the tasks already due; a positive value also moves the clock forward
     * by that many milliseconds.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void assertPlayback(int state, String id) {
        assertEquals(state, controller.getPlaybackState().getState());
        assertEquals(id, controller.getMetadata().getDescription().getMediaId());
    }

    private List<Notification> notifications() {
        return shadowOf(main.get().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void playsTrackUntilItEnds() {
        controls.playFromMediaId("3", null);
        idle(0);
        assertPlayback(STATE_PLAYING, "3");
        // After 1500 ms the track is expected to have ended: the state is STOPPED with track 3
        // still current, and no notification remains.
        idle(1500);
        assertPlayback(STATE_STOPPED, "3");
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void transportControlsGiveStateAndTrack() {
        controls.playFromMediaId("5", null);
        idle(0);
        controls.pause();
        // Pause and seek are both queued before a single idle; the result must be paused at
        // position 400.
        controls.seekTo(400);
        idle(0);
        assertPlayback(STATE_PAUSED, "5");
        assertEquals(400, controller.getPlaybackState().getPosition());
        controls.play();
        idle(0);
        assertPlayback(STATE_PLAYING, "5");
        // Skipping forward from the last track "5" wraps to "1", matching MediaLibrary.getNextId.
        controls.skipToNext();
        idle(0);
        assertPlayback(STATE_PLAYING, "1");
        // Skipping back from "1" stays on "1". After 1500 ms that track has stopped, and play()
        // starts it again.
        controls.skipToPrevious();
        idle(1500);
        assertPlayback(STATE_STOPPED, "1");
        controls.play();
        idle(0);
        assertPlayback(STATE_PLAYING, "1");
    }

    @Test
    public void notificationOpensFullScreenPlayer() {
        controls.playFromMediaId("2", null);
        idle(0);
        // Only the first posted notification is inspected.
        Notification n = notifications().get(0);
        assertEquals("musicApp", n.getChannelId());
        assertEquals(3, n.actions.length);
        assertEquals(Notification.MediaStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
        // Indexes 0, 1 and 2 put all three actions in the compact view.
        assertArrayEquals(new int[]{0, 1, 2}, n.extras.getIntArray(Notification.EXTRA_COMPACT_ACTIONS));
        assertNotNull(n.extras.getParcelable(Notification.EXTRA_MEDIA_SESSION));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        // The extra key is written out as a literal, so renaming it in the app code breaks this
        // check.
        assertTrue(open.getBooleanExtra("com.example.musicplayer.musicplayer.EXTRA_START_FULLSCREEN", false));
        // Both routes are checked: a new activity created with the intent, and the running one
        // receiving it through newIntent.
        assertOpensFullScreen(Robolectric.buildActivity(MusicPlayerActivity.class, open).setup().get());
        main.newIntent(open);
        assertOpensFullScreen(main.get());
    }

    private static void assertOpensFullScreen(MusicPlayerActivity from) {
        assertEquals(FullScreenPlayerActivity.class.getName(),
                shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }
}
