/*
 * Hosts the main browsing screen. onStart builds a MediaBrowserCompat for MusicService and
 * connects. onConnected subscribes for the child list, creates a MediaControllerCompat, seeds the
 * mini player from the controller's current metadata and playback state, and registers
 * controllerCallback. Those callbacks write currentMetadata and playbackState, which both the
 * play/pause bar and MediaItemAdapter read to pick icons and per-row state, so each change redraws
 * the list. onStop undoes onStart by unregistering, unsubscribing and disconnecting, while list
 * taps, the control bar and a launch extra open FullScreenPlayerActivity, and the drawer and back
 * button lead to share, rate, mail and an exit dialog.
 */
package com.quanorex.android.activty;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.quanorex.android.adapter.MediaItemViewBinder;
import com.quanorex.android.service.MusicService;
import com.quanorex.android.util.AdManager;
import com.quanorex.android.util.MediaLibrary;
import com.quanorex.musicplayer.R;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;

public class MusicPlayerActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Recreated in every onStart and disconnected in onStop; null only before the first onStart.
     */
    private MediaBrowserCompat mediaBrowser;
    private MediaItemAdapter mediaItemAdapter;
    /**
     * Track shown in the mini player; null until the session reports one or the play button picks
     * a default. MediaItemAdapter compares its media id to find the current row.
     */
    private MediaMetadataCompat currentMetadata;
    /**
     * Latest session state; null means no session, which hides the controls and is read as
     * STATE_NONE by the click handler and the adapter.
     */
    private PlaybackStateCompat playbackState;

    private ViewGroup playbackControls;
    private ImageView playPauseButton;
    private TextView titleView;
    private TextView artistView;
    private ImageView albumArtView;
    /**
     * Captured in onCreate; its media description extra is forwarded each time the full-screen
     * player is opened from the list or the control bar.
     */
    Intent launchIntent;
    DrawerLayout drawerLayout;

    private final MediaBrowserCompat.ConnectionCallback connectionCallback =
            new MediaBrowserCompat.ConnectionCallback() {
                @Override
                public void onConnected() {
                    // The subscription id is the string form of the session token, and onStop
                    // builds the same string to unsubscribe, so both places must stay in step.
                    mediaBrowser.subscribe(String.valueOf(mediaBrowser.getSessionToken()), subscriptionCallback);

                    try {
                        // Reading metadata and state before registering the callback lets the bar
                        // show the session's current track even if no change event arrives.
                        MediaControllerCompat mediaController =
                                new MediaControllerCompat(MusicPlayerActivity.this, mediaBrowser.getSessionToken());
                        updateMetadata(mediaController.getMetadata());
                        updatePlaybackState(mediaController.getPlaybackState());

                        mediaController.registerCallback(controllerCallback);

                        // Attaching the controller to the activity is what lets
                        // getMediaController(this) in the click handlers and in onStop find it.
                        MediaControllerCompat.setMediaController(MusicPlayerActivity.this, mediaController);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            };

    private final MediaControllerCompat.Callback controllerCallback =
            new MediaControllerCompat.Callback() {
                @Override
                public void onSessionDestroyed() {
                    // A destroyed session becomes "no state", which hides the playback bar; the
                    // redraw moves the current row from playing (3) to paused (2).
                    updatePlaybackState(null);
                    mediaItemAdapter.notifyDataSetChanged();
                }

                @Override
                public void onMetadataChanged(MediaMetadataCompat metadata) {
                    // New metadata changes which row matches currentMetadata, so the rows are
                    // rebound.
                    updateMetadata(metadata);
                    mediaItemAdapter.notifyDataSetChanged();
                }

                @Override
                public void onPlaybackStateChanged(PlaybackStateCompat state) {
                    updatePlaybackState(state);
                    mediaItemAdapter.notifyDataSetChanged();
                }
            };

    private final MediaBrowserCompat.SubscriptionCallback subscriptionCallback =
            new MediaBrowserCompat.SubscriptionCallback() {
                @Override
                public void onChildrenLoaded(
                        String parentId,
                        List<MediaBrowserCompat.MediaItem> children) {
                    // Replaces the whole list with the loaded children; parentId is not checked.
                    updateMediaList(children);
                }
            };

    private final View.OnClickListener playPauseClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null state counts as STATE_NONE, so the first tap starts playback.
                    int state = (playbackState == null) ? PlaybackStateCompat.STATE_NONE : playbackState.getState();

                    // Any other state, including playing, buffering and error, takes the pause
                    // branch.
                    if (state == PlaybackStateCompat.STATE_PAUSED
                            || state == PlaybackStateCompat.STATE_STOPPED
                            || state == PlaybackStateCompat.STATE_NONE) {
                        // With no track known yet, the first entry of MediaLibrary.getMediaItems()
                        // becomes the track, so that list must be non-empty at this point.
                        if (currentMetadata == null) {
                            currentMetadata =
                                    MediaLibrary.getTrack(
                                            MediaLibrary.getMediaItems().get(0).getMediaId());
                            updateMetadata(currentMetadata);
                        }
                        // Plays by media id rather than a plain play, so the session is told which
                        // track to load.
                        MediaControllerCompat.getMediaController(MusicPlayerActivity.this)
                                .getTransportControls()
                                .playFromMediaId(currentMetadata.getDescription().getMediaId(), null);

                    } else {
                        MediaControllerCompat.getMediaController(MusicPlayerActivity.this).getTransportControls().pause();

                    }
                }
            };

    /**
     * Plays the tapped item only when it is playable, but opens the full-screen player in every
     * case.
     */
    private void playItem(MediaBrowserCompat.MediaItem item) {
        if (item.isPlayable()) {
            MediaControllerCompat.getMediaController(this).getTransportControls().playFromMediaId(item.getMediaId(), null);
        }
        // CLEAR_TOP with SINGLE_TOP reuses an existing FullScreenPlayerActivity instead of
        // stacking a second one. The extra is the String.valueOf of the launch intent's
        // parcelable, so the receiver gets text, and a missing extra arrives as "null".
        Intent intent = new Intent(this, FullScreenPlayerActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("com.example.musicplayer.musicplayer.CURRENT_MEDIA_DESCRIPTION",
                        String.valueOf(launchIntent.getParcelableExtra("com.example.musicplayer.musicplayer.CURRENT_MEDIA_DESCRIPTION")));
        startActivity(intent);
        AdManager.handleInterstitial(true);

    }

    /**
     * A null metadata blanks the title, artist and art; otherwise the art bitmap is loaded from
     * the description's icon URI.
     */
    private void updateMetadata(MediaMetadataCompat metadata) {
        currentMetadata = metadata;

        this.titleView.setText(metadata == null ? "" : metadata.getDescription().getTitle());
        this.artistView.setText(metadata == null ? "" : metadata.getDescription().getSubtitle());
        this.albumArtView.setImageBitmap(
                metadata == null
                        ? null
                        : MediaLibrary.loadBitmap(this,
                        metadata.getDescription().getIconUri()));
        // Row states depend on currentMetadata, so rows are rebound after it changes.
        this.mediaItemAdapter.notifyDataSetChanged();
    }

    private void updatePlaybackState(PlaybackStateCompat state) {
        playbackState = state;

        // Only no state, paused or stopped show the play icon; every other state, such as
        // buffering or error, shows pause.
        this.playPauseButton.setImageDrawable(
                state == null
                        || state.getState() == PlaybackStateCompat.STATE_PAUSED
                        || state.getState() == PlaybackStateCompat.STATE_STOPPED
                        ? getResources().getDrawable(R.drawable.ic_play)
                        : getResources().getDrawable(R.drawable.ic_pause));

        // The bar is hidden only when there is no state object at all.
        this.playbackControls.setVisibility(state == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Clearing before addAll keeps repeated loads from duplicating rows.
     */
    private void updateMediaList(List<MediaBrowserCompat.MediaItem> mediaItems) {
        mediaItemAdapter.clear();
        mediaItemAdapter.addAll(mediaItems);
        mediaItemAdapter.notifyDataSetChanged();
    }

    /**
     * Runs for the launch intent on first creation and for later intents via onNewIntent; only a
     * true EXTRA_START_FULLSCREEN opens the player, and the forwarded description is read from the
     * intent passed in.
     */
    private void openFullScreenIfRequested(Intent intent) {
        if (intent != null
                && intent.getBooleanExtra("com.example.musicplayer.musicplayer.EXTRA_START_FULLSCREEN", false)) {
            Intent full = new Intent(this, FullScreenPlayerActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .putExtra("com.example.musicplayer.musicplayer.CURRENT_MEDIA_DESCRIPTION",
                            String.valueOf(intent.getParcelableExtra("com.example.musicplayer.musicplayer.CURRENT_MEDIA_DESCRIPTION")));
            startActivity(full);
        }
    }




    private void shareApp() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        // The store link is built from the runtime package name, so it follows the installed
        // application id.
        String shareMessage = "Hey my friend's check out this amazing application " + "\n" + " https://play.google.com/store/apps/details?id=" +
                getPackageName() + " " + "\n";
        share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " Application");
        share.putExtra(Intent.EXTRA_TEXT, shareMessage);
        startActivity(Intent.createChooser(share, "Share via"));
    }

    private void showExitDialog() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(MusicPlayerActivity.this);

        // The inflated view holds the container that AdManager fills with a native ad before the
        // dialog is shown.
        View custom = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.native_dialog, null);
        alertDialog.setView(custom);
        LinearLayout linearLayout = custom.findViewById(R.id.unitads);
        AdManager.loadNativeAd(this, linearLayout);
        alertDialog.setIcon(R.mipmap.ic_launcher_round);
        alertDialog.setTitle(getResources().getString(R.string.app_name));
        alertDialog.setMessage(getResources().getString(R.string.description_rate));
        // Calls the superclass back handling, which bypasses this class's override and so does not
        // reopen the dialog.
        alertDialog.setPositiveButton(getResources().getString(R.string.later), (dialog, which) -> MusicPlayerActivity.super.onBackPressed());
        // If no app can open the link, the error is logged and the dialog simply closes.
        alertDialog.setNegativeButton(getResources().getString(R.string.more_app), (dialog, which) -> {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.more_apps_link))));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        });
        alertDialog.setNeutralButton(getResources().getString(R.string.rate), (dialog, which) -> {
            try {
                // Tries the market scheme first and falls back to the web page when no app handles
                // it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        });

        AlertDialog dialog = alertDialog.create();
        dialog.show();


    }

    /**
     * Each branch starts its own action; afterwards the drawer is closed and true is returned for
     * every id, including unmatched ones.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();



        if (id == R.id.nav_rate) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + MusicPlayerActivity.this.getPackageName())));

            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + MusicPlayerActivity.this.getPackageName())));

            }

        } else if (id == R.id.nav_share) {
            shareApp();
        } else if (id == R.id.nav_update) {

            final e.a.a.a.a dialog = new e.a.a.a.a(this);
            dialog.d("Check out the latest version available to get the latest features and bug fixes");
            dialog.a(false);
            dialog.b((String) null);
            dialog.c("Update now");
            dialog.a("later");
            dialog.b(true);
            dialog.f("Update not available");
            dialog.e("No update available. Check for updates again later!");
            dialog.a();
            Toast.makeText(this, "Wait to check update", Toast.LENGTH_SHORT).show();
        } else if (id == R.id.nav_more) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.more_apps_link))));

            } catch (ActivityNotFoundException anfe) {
                anfe.printStackTrace();
            }
        } else if (id == R.id.nav_send) {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.mail)});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, this.getPackageName());
            emailIntent.setType("text/plain");
            final PackageManager pm = getPackageManager();
            // Lists every activity that accepts a plain-text send, from which a mail client is
            // chosen.
            final List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);
            ResolveInfo best = null;
            // Prefer the Gmail app when it is installed
            for (final ResolveInfo info : matches)
                if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail"))
                    best = info;
            // The last matching entry wins; with none, the intent stays implicit and the system
            // resolves the target.
            if (best != null)
                emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
            startActivity(emailIntent);
        } else if (id == R.id.nav_privacy) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.privacy_policy_link))));
            } catch (ActivityNotFoundException anfe) {
                anfe.printStackTrace();
            }
        }

        // Looked up again rather than using the drawerLayout field; both resolve
        // R.id.drawer_layout.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only a back press with the drawer shut shows the exit
        // dialog.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            showExitDialog();
        }
    }

    /**
     * Rows are drawn by MediaItemViewBinder; this adapter only works out each row's state from the
     * activity's currentMetadata and playbackState.
     */
    private class MediaItemAdapter extends ArrayAdapter<MediaBrowserCompat.MediaItem> {

        MediaItemAdapter(Activity context) {
            // Starts empty; updateMediaList fills it once the subscription loads.
            super(context, R.layout.media_list_item, new ArrayList<>());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MediaBrowserCompat.MediaItem item = getItem(position);
            // Item state passed to the binder: 0 = none, 2 = paused, 3 = playing
            int itemState = 0;
            // Non-playable items always keep state 0.
            if (item.isPlayable()) {
                String mediaId = item.getDescription().getMediaId();

                int playbackState =
                        MusicPlayerActivity.this.playbackState == null
                                ? PlaybackStateCompat.STATE_NONE
                                : MusicPlayerActivity.this.playbackState.getState();
                // Only the row whose media id equals the current track's id gets a nonzero state.
                // For that row, playing or buffering gives 3, error gives 0, and paused, stopped
                // or no session gives 2.
                if (currentMetadata != null && mediaId.equals(currentMetadata.getDescription().getMediaId())) {
                    itemState =
                            playbackState == PlaybackStateCompat.STATE_PLAYING
                                    || playbackState == PlaybackStateCompat.STATE_BUFFERING
                                    ? 3
                                    : playbackState == PlaybackStateCompat.STATE_ERROR ? 0 : 2;
                }
            }
            // Passes the recycled view on so the binder can reuse it.
            return MediaItemViewBinder.bindView(
                    (Activity) getContext(), convertView, parent, item.getDescription(), itemState);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        AdManager.initInterstitial(this);

        // Only on a fresh start; after recreation the full-screen request in the original intent
        // has already been handled.
        if (savedInstanceState == null) {
            this.openFullScreenIfRequested(getIntent());

        }

        e.a.a.a.a dialog = new e.a.a.a.a(this);
        dialog.d("Check out the latest version available to get the latest features and bug fixes");
        dialog.a(false);
        dialog.b((String) null);
        dialog.c("Update now");
        dialog.a("later");
        dialog.f("Update not available");
        dialog.e("No update available. Check for updates again later!");

        dialog.a();

        // Must be set before any list or control-bar tap, because both read its extra.
        launchIntent = getIntent();

        mediaItemAdapter = new MediaItemAdapter(this);
        ListView mediaListView = findViewById(R.id.list_view);
        mediaListView.setAdapter(mediaItemAdapter);
        // A tap hands the item at that position to playItem.
        mediaListView.setOnItemClickListener(
                (parent, view, position, id) -> playItem(mediaItemAdapter.getItem(position)));

        playbackControls = findViewById(R.id.playback_controls);
        playPauseButton = findViewById(R.id.play_pause);
        playPauseButton.setEnabled(true);
        playPauseButton.setOnClickListener(playPauseClickListener);
        titleView = findViewById(R.id.title);
        artistView = findViewById(R.id.artist);
        albumArtView = findViewById(R.id.album_art);

        // Opens the full-screen player with the same flags and extra as playItem, without changing
        // playback.
        playbackControls.setOnClickListener(
                v -> {
                    Intent intent = new Intent(this, FullScreenPlayerActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                            .putExtra("com.example.musicplayer.musicplayer.CURRENT_MEDIA_DESCRIPTION",
                                    String.valueOf(launchIntent.getParcelableExtra("com.example.musicplayer.musicplayer.CURRENT_MEDIA_DESCRIPTION")));
                    startActivity(intent);
                    AdManager.handleInterstitial(true);

                });

        ImageView imageView = findViewById(R.id.share);
        imageView.setOnClickListener(v -> shareApp());


        // Assigned here so that onBackPressed and the drawer button can use it.
        drawerLayout = findViewById(R.id.drawer_layout);

        ImageView drawerview = findViewById(R.id.drawer);
        drawerview.setOnClickListener((View v) -> drawerLayout.openDrawer(GravityCompat.START));


        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        LinearLayout linearLayout = findViewById(R.id.unitads);
        AdManager.showBanner(this, linearLayout);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.openFullScreenIfRequested(intent);
    }

    @Override
    public void onStart() {
        super.onStart();

        // A new browser each start pairs with the disconnect in onStop; the connection callback
        // does the rest once MusicService accepts.
        mediaBrowser =
                new MediaBrowserCompat(
                        this,
                        new ComponentName(this, MusicService.class),
                        connectionCallback,
                        null);
        mediaBrowser.connect();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Unregistering first stops the controller callbacks from updating views while the
        // activity is stopped.
        if (MediaControllerCompat.getMediaController(this) != null) {
            MediaControllerCompat.getMediaController(this).unregisterCallback(controllerCallback);
        }

        if (mediaBrowser != null) {
            // Unsubscribing needs a connection because the id comes from the session token;
            // disconnect runs either way.
            if (mediaBrowser.isConnected()) {
                mediaBrowser.unsubscribe(String.valueOf(mediaBrowser.getSessionToken()), subscriptionCallback);
            }
            mediaBrowser.disconnect();
        }
    }


}
