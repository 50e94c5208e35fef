/*
 * Tests the full-screen player against the real MusicService, which Device binds, with frames
 * paced so animations let the looper idle. setUp taps the third row on the main screen and opens
 * the activity that tap started, so each test begins with that track playing. The helpers read
 * views, click, advance 16 ms frames, or publish states directly on the service's session to see
 * how the screen reacts.
 */
package com.quanorex.android.activty;

import static android.support.v4.media.session.PlaybackStateCompat.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.*;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.*;
import android.widget.*;

import com.google.android.gms.ads.AdView;
import com.quanorex.android.Device;
import com.quanorex.android.util.MediaLibrary;
import com.quanorex.musicplayer.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.SessionController.class)
public class FullScreenPlayerActivityTest {

    private MediaSessionCompat session;
    private FullScreenPlayerActivity activity;
    private MediaControllerCompat controller;

    @Before
    public void setUp() {
        Device.paceFrames();
        // Holding the service's session lets tests set metadata and playback states directly,
        // bypassing the service callbacks.
        session = ReflectionHelpers.getField(Device.bindMusicService(), "session");
        MusicPlayerActivity main = Robolectric.buildActivity(MusicPlayerActivity.class).setup().get();
        // Six 16 ms frames of main-looper time pass before the list is used.
        idle(6);
        ListView list = main.findViewById(R.id.list_view);
        // Position 2 is the third row, whose track the tests expect to be "Opick".
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        activity = Device.startNext(main, FullScreenPlayerActivity.class);
        idle(6);
        controller = MediaControllerCompat.getMediaController(activity);
    }

    private static void idle(int frames) {
        for (int i = 0; i < frames; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String shown(int... ids) {
        String shown = "";
        for (int id : ids) {
            shown += activity.findViewById(id).getVisibility() == View.VISIBLE ? "V" : "-";
        }
        return shown;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle(1);
    }

    private boolean hasArt(int id) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap() != null;
    }

    /**
     * Position stays 10000 ms and speed 1, so only the state, the update time and the action bits
     * differ between calls.
     */
    private void publish(int state, long updated, long actions) {
        session.setPlaybackState(new Builder().setActions(actions).setState(state, 10000, 1f, updated).build());
        idle(1);
    }

    private static int progress(FullScreenPlayerActivity a) {
        return ((SeekBar) a.findViewById(R.id.seekBar1)).getProgress();
    }

    @Test
    public void showsPlayingTrackAndControlsIt() {
        assertEquals("Opick", text(R.id.line1));
        assertEquals("Takbiran Idul Fitri", text(R.id.line2));
        assertTrue(hasArt(R.id.album_art));
        assertTrue(hasArt(R.id.imageView));
        assertEquals("04:01", text(R.id.endText));
        assertTrue(((ViewGroup) activity.findViewById(R.id.unitads)).getChildAt(0) instanceof AdView);
        click(R.id.play_pause);
        assertEquals(STATE_PAUSED, controller.getPlaybackState().getState());
        click(R.id.play_pause);
        assertEquals(STATE_PLAYING, controller.getPlaybackState().getState());
        // Next and then previous step forward and back through the library, so the title returns
        // to the first one.
        click(R.id.next);
        assertEquals("H. Nanang Qosim ZA", text(R.id.line1));
        click(R.id.prev);
        assertEquals("Opick", text(R.id.line1));
        click(R.id.onback);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void durationAndProgressFromSession() throws InterruptedException {
        // 215000 ms is 3 min 35 s, hence the expected "03:35".
        session.setMetadata(new MediaMetadataCompat.Builder(MediaLibrary.getTrack("3"))
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, 215000).build());
        idle(190);
        assertEquals("03:35", text(R.id.endText));
        long before = SystemClock.elapsedRealtime() - 2000;
        // The update time is 2000 ms in the past, so with speed 1 the expected progress is 10000
        // plus 2000.
        publish(STATE_PLAYING, before, 0);
        // Robolectric's simulated clock does not move during a real sleep. Only the two 16 ms
        // idles add to the 12000, giving 12032, within the 50 ms tolerance.
        Thread.sleep(1000);
        idle(1);
        assertEquals(12000, progress(activity), 50);
        publish(STATE_PAUSED, before, 0);
        // A newly built activity reads the PAUSED state and must show the stored 10000, since no
        // time is added while paused.
        FullScreenPlayerActivity reopened = Robolectric.buildActivity(FullScreenPlayerActivity.class).setup().get();
        idle(6);
        assertEquals(10000, progress(reopened));
    }

    @Test
    public void controlsFollowStateAndActions() {
        int[] ids = {R.id.progressBar1, R.id.play_pause, R.id.next, R.id.prev};
        // Flags read progress bar, play/pause, next, prev. BUFFERING shows the spinner instead of
        // play/pause, and only the next button shows because only its action bit is set. In the
        // PLAYING case below, only the previous bit is set, giving "-V-V".
        publish(STATE_BUFFERING, 0, ACTION_SKIP_TO_NEXT);
        assertEquals("V-V-", shown(ids));
        assertEquals(activity.getString(R.string.loading), text(R.id.line3));
        publish(STATE_PLAYING, 0, ACTION_SKIP_TO_PREVIOUS);
        assertEquals("-V-V", shown(ids));
    }

    @Test
    public void seekBarDragSeeksService() {
        // The first click pauses the track setUp started. The seek therefore happens in PAUSED,
        // and the reported position stays at the requested 500 instead of moving on.
        click(R.id.play_pause);
        SeekBar bar = activity.findViewById(R.id.seekBar1);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        // Start and stop tracking bracket the change the way a drag does, and the service is
        // expected to receive the seek.
        bar.setProgress(500);
        drag.onStopTrackingTouch(bar);
        idle(1);
        assertEquals(500, controller.getPlaybackState().getPosition());
    }

    @Test
    public void needleSpinsWhilePlayingAndFoldsAngle() {
        ImageView disc = activity.findViewById(R.id.imageView);
        int size = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
        // Measured at 400 by 400 so the needle view has a size before the animation is checked.
        activity.needleController.measure(size, size);
        for (int i = 0; i < 2; i++) {
            Animation spin = disc.getAnimation();
            // Initialised as a 200 by 200 view in a 400 by 400 parent, the spin must leave the
            // centre point (100, 100) fixed at 100 s in, so it turns about the view's centre.
            spin.initialize(200, 200, 400, 400);
            spin.setStartTime(0);
            Transformation turned = new Transformation();
            spin.getTransformation(100000L, turned);
            float[] centre = {100, 100};
            turned.getMatrix().mapPoints(centre);
            assertArrayEquals(new float[]{100, 100}, centre, 0.01f);
            // A pause followed by a resume must install a new animation object, checked next.
            click(R.id.play_pause);
            click(R.id.play_pause);
            assertNotSame(spin, disc.getAnimation());
        }
        assertEquals(200f, (float) ReflectionHelpers.getField(activity.needleController, "currentAngle"), 0.01f);
    }

    @Test
    public void volumeSheetSetsMusicVolume() {
        AudioManager audio = activity.getSystemService(AudioManager.class);
        // Volume 5 is set before the sheet opens, so the bar's starting value shows that it reads
        // the music stream.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        click(R.id.play_volume);
        View sheet = activity.getSupportFragmentManager().getFragments().get(0).getView();
        SeekBar bar = sheet.findViewById(R.id.barVolume);
        assertEquals(5, bar.getProgress());
        bar.setProgress(9);
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("9", ((TextView) sheet.findViewById(R.id.txtVolume)).getText().toString());
    }
}
