/*
 * Tests the main screen with MusicService bound through Device. It covers the library list and
 * banner, starting playback from a row or the mini player, the now-playing row icon, the drawer
 * items, the share button and the back-button exit dialog. State tests publish directly on the
 * service's session, and navigation tests read the intent the activity started last.
 */
package com.quanorex.android.activty;

import static android.support.v4.media.session.PlaybackStateCompat.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.*;
import android.graphics.drawable.*;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.media.session.*;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.quanorex.android.Device;
import com.quanorex.android.util.*;
import com.quanorex.musicplayer.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.SessionController.class)
public class MusicPlayerActivityTest {

    private static final String MARKET = "market://details?id=com.quanorex.musicplayer";
    /**
     * The store's web page for the app. The share text must contain it, and rate is expected to
     * fall back to it when only this link resolves.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.quanorex.musicplayer";
    private MediaSessionCompat session;
    private MusicPlayerActivity activity;
    private MediaControllerCompat controller;
    private ListView list;
    private DrawerLayout drawer;

    @Before
    public void setUp() {
        session = ReflectionHelpers.getField(Device.bindMusicService(), "session");
        activity = Robolectric.buildActivity(MusicPlayerActivity.class).setup().get();
        idle();
        controller = MediaControllerCompat.getMediaController(activity);
        list = activity.findViewById(R.id.list_view);
        drawer = activity.findViewById(R.id.drawer_layout);
    }

    private static void idle() {
        // A zero duration runs only the tasks already due, without moving simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ZERO);
    }

    private static void click(View view) {
        view.performClick();
        idle();
    }

    private boolean drawerOpen() {
        // Child 1 of the drawer layout is the sliding NavigationView, which nav casts it to.
        return drawer.isDrawerOpen(drawer.getChildAt(1));
    }

    private static int interstitials() {
        // The activity's static interstitial counter, read before and after a tap to see how it
        // changed.
        return ReflectionHelpers.getStaticField(AdManager.class, "interstitialCount");
    }

    private View row(int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static boolean hasArt(View root, int id) {
        return ((BitmapDrawable) ((ImageView) root.findViewById(id)).getDrawable()).getBitmap() != null;
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private void assertOpensFullScreen() {
        assertEquals(FullScreenPlayerActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void listShowsLibraryTracksAndBanner() {
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Opick", text(row(2), R.id.title));
        assertEquals("Takbiran Idul Fitri", text(row(2), R.id.description));
        assertTrue(hasArt(row(2), R.id.album_art));
        assertTrue(((ViewGroup) activity.findViewById(R.id.unitads)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void tappingRowPlaysTrackAndOpensFullScreen() {
        int count = interstitials();
        // Row 1 holds the track with media id "2", which is checked below.
        list.performItemClick(row(1), 1, 1);
        idle();
        assertEquals(STATE_PLAYING, controller.getPlaybackState().getState());
        assertEquals("2", controller.getMetadata().getDescription().getMediaId());
        assertOpensFullScreen();
        // The counter is expected to go up by one and wrap at 2, so 0 becomes 1 and 1 becomes 0.
        assertEquals((count + 1) % 2, interstitials());
    }

    @Test
    public void currentRowIconFollowsPlaybackState() {
        session.setMetadata(MediaLibrary.getTrack("2"));
        // Codes from icon(): playing and buffering animate (3), error hides the icon (0), and
        // paused, stopped and none show the still image (2).
        int[][] cases = {{STATE_PLAYING, 3}, {STATE_BUFFERING, 3}, {STATE_ERROR, 0},
                {STATE_PAUSED, 2}, {STATE_STOPPED, 2}, {STATE_NONE, 2}};
        for (int[] c : cases) {
            session.setPlaybackState(new Builder().setState(c[0], 0, 1).build());
            idle();
            assertEquals(c[1], icon(row(1)));
            // Row 0 is not the current track, so its icon stays hidden whatever the state.
            assertEquals(0, icon(row(0)));
        }
    }

    private static int icon(View row) {
        ImageView icon = row.findViewById(R.id.play_eq);
        // 0 means hidden, 3 means an AnimationDrawable is shown, and 2 means any other drawable is
        // shown.
        return icon.getVisibility() != View.VISIBLE ? 0 : icon.getDrawable() instanceof AnimationDrawable ? 3 : 2;
    }

    @Test
    public void miniPlayerShowsTrackAndControlsPlayback() {
        View bar = activity.findViewById(R.id.playback_controls);
        View button = bar.findViewById(R.id.play_pause);
        // Hidden at first because the service publishes no playback state until a track starts.
        assertEquals(View.GONE, bar.getVisibility());
        click(button);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("H. Muammar ZA", text(bar, R.id.title));
        assertEquals("Takbiran Idul Fitri", text(bar, R.id.artist));
        assertTrue(hasArt(bar, R.id.album_art));
        click(button);
        assertEquals(STATE_PAUSED, controller.getPlaybackState().getState());
        click(button);
        assertEquals(STATE_PLAYING, controller.getPlaybackState().getState());
        // A click on the bar itself, outside its button, is expected to open the full-screen
        // player.
        bar.performClick();
        assertOpensFullScreen();
    }

    private void openDrawer() {
        activity.findViewById(R.id.drawer).performClick();
        // DrawerLayout advances its slide while the window is drawn, so 500 ms of drawn frames
        // pass before checking that it is open.
        Device.drawFrames(activity, 500);
        assertTrue(drawerOpen());
    }

    private Intent nav(int id) {
        openDrawer();
        ((NavigationView) drawer.getChildAt(1)).getMenu().performIdentifierAction(id, 0);
        Device.drawFrames(activity, 500);
        assertFalse(drawerOpen());
        return started();
    }

    @Test
    public void drawerItemsDoTheirJobAndClose() {
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(MARKET, nav(R.id.nav_rate).getDataString());
        assertEquals(Intent.ACTION_CHOOSER, nav(R.id.nav_share).getAction());
        // The update item starts no activity and shows a dialog instead, which is checked next.
        assertNull(nav(R.id.nav_update));
        ShadowAlertDialog update = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Update not available", update.getTitle());
        assertEquals("No update available. Check for updates again later!", update.getMessage());
        assertEquals("https://example.com/apps", nav(R.id.nav_more).getDataString());
        ResolveInfo gmail = new ResolveInfo();
        gmail.activityInfo = new ActivityInfo();
        gmail.activityInfo.packageName = "com.google.android.gm";
        gmail.activityInfo.name = "Compose";
        // With one mail app registered for plain-text sends, the send item is expected to target
        // that app's package directly.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), gmail);
        assertEquals("com.google.android.gm", nav(R.id.nav_send).getComponent().getPackageName());
        assertEquals("https://example.com/privacy", nav(R.id.nav_privacy).getDataString());
        // From here startActivity fails for any intent nothing resolves, so the market link can no
        // longer open. With only the web link registered, rate must use it.
        shadowOf(activity.getApplication()).checkActivities(true);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(STORE)), new ResolveInfo());
        assertEquals(STORE, nav(R.id.nav_rate).getDataString());
    }

    @Test
    public void shareButtonOpensChooserWithAppLink() {
        activity.findViewById(R.id.share).performClick();
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(STORE));
    }

    @Test
    public void backClosesDrawerThenShowsExitDialog() {
        openDrawer();
        // The first back press only closes the open drawer, and no dialog may appear.
        activity.onBackPressed();
        Device.drawFrames(activity, 500);
        assertFalse(drawerOpen());
        assertNull(ShadowDialog.getLatestDialog());
        activity.onBackPressed();
        idle();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        // The exit dialog embeds a native ad, whose headline "Test ad" and body are checked.
        assertEquals("Test ad", text(exit.findViewById(R.id.unitads), R.id.ad_headline));
        assertEquals(View.VISIBLE, exit.findViewById(R.id.ad_body).getVisibility());
        // Neutral opens the market page, negative opens the more-apps page, and positive finishes
        // the activity.
        click(exit.getButton(AlertDialog.BUTTON_NEUTRAL));
        assertEquals(MARKET, started().getDataString());
        click(exit.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals("https://example.com/apps", started().getDataString());
        click(exit.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(activity.isFinishing());
    }
}
