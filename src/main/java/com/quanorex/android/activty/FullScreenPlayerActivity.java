/*
 * Full-screen now-playing screen that follows the playback session of MusicService. onStart
 * connects a MediaBrowserCompat, and onConnected turns its token into a MediaControllerCompat that
 * is attached to the activity, registers controllerCallback and pushes the current state and
 * metadata into the views. onStop disconnects and unregisters. Playback state drives the
 * play/pause icon, the loading spinner, the skip buttons, the turntable spin and a one-second
 * progress tick. The seek bar both shows the position and sends seeks, with all values in
 * milliseconds.
 */
package com.quanorex.android.activty;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.format.DateUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.quanorex.android.rotation.TurntableView;
import com.quanorex.android.service.MusicService;
import com.quanorex.android.util.AdManager;
import com.quanorex.android.util.MediaLibrary;
import com.quanorex.android.volume.VolumeFragment;
import com.quanorex.musicplayer.R;
import com.jgabrielfreitas.core.BlurImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * A class to display fullscreen player to control the music that is currently playing.
 */
public class FullScreenPlayerActivity extends AppCompatActivity {

    /**
     * Created with the thread that builds the activity, the main thread, so progress updates
     * posted here touch views on the UI thread.
     */
    private final Handler uiHandler = new Handler();
    /**
     * This thread only times the ticks and posts progressRunnable to uiHandler. It is shut down in
     * onDestroy, after which startProgressUpdates schedules nothing.
     */
    private final ScheduledExecutorService executor =
            Executors.newSingleThreadScheduledExecutor();
    /**
     * Null until the first start. It is replaced on each startProgressUpdates call after the
     * previous task has been cancelled.
     */
    private ScheduledFuture<?> progressTask;
    private ImageView playPauseButton;
    private ImageView nextButton;
    private ImageView prevButton;
    private TextView startTimeText;
    private TextView endTimeText;
    private SeekBar seekBar;
    private CircleImageView albumArtCircle;
    private BlurImageView albumArt;
    private TextView titleText;
    private TextView subtitleText;
    private TextView loadingText;
    private ProgressBar progressBar;
    private View controllersView;

    /**
     * Gradient background animation. It starts in onResume and stops in onPause.
     */
    AnimationDrawable gradientAnimation;

    private Drawable playIcon;
    private Drawable pauseIcon;

    private MediaBrowserCompat mediaBrowser;
    /**
     * Last non-null state seen by updatePlaybackState. updateProgress extrapolates from it instead
     * of asking the controller on every tick.
     */
    private PlaybackStateCompat playbackState;

    /**
     * Spins the round cover while playing, stops on pause, and follows onResume and onPause too.
     */
    TurntableView needleController;
    /**
     * Receives session changes only after connectSession registers it. onStop unregisters it, so a
     * stopped screen gets no updates.
     */
    private final MediaControllerCompat.Callback controllerCallback =
            new MediaControllerCompat.Callback() {

                @Override
                public void onMetadataChanged(MediaMetadataCompat metadata) {
                    // Null metadata leaves the current title, art and duration on screen.
                    if (metadata != null) {
                        updateDescription(metadata.getDescription());
                        updateMetadata(metadata);
                    }

                }

                @Override
                public void onPlaybackStateChanged(PlaybackStateCompat state) {
                    updatePlaybackState(state);
                }

            };
    /**
     * Kept as one field so every tick posts the same Runnable instance.
     */
    private final Runnable progressRunnable = () -> updateProgress();
    private final MediaBrowserCompat.ConnectionCallback mediaBrowserCallback =
            new MediaBrowserCompat.ConnectionCallback() {
                @Override
                public void onConnected() {
                    try {
                        // The callback fires after mediaBrowser.connect() in onStart, so the session is
                        // attached on each start rather than in onCreate.
                        connectSession(mediaBrowser.getSessionToken());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                }
            };

    public FullScreenPlayerActivity() {
        super();
    }

    /**
     * Updates the title, subtitle and album art views.
     */
    private void updateDescription(MediaDescriptionCompat description) {
        // Both the intent path and the metadata paths reach here, and a null description changes
        // nothing.
        if (description == null) {
            return;
        }
        titleText.setText(description.getTitle());

        subtitleText.setText(description.getSubtitle());
        // The same icon URI feeds two views: a blurred full-screen background with blur radius 20,
        // and the round cover art.
        BitmapDrawable drawable =
                new BitmapDrawable(getResources(),
                        MediaLibrary.loadBitmap(this, description.getIconUri()));
        albumArt.setImageDrawable(drawable);
        albumArt.setBlur(20);
        albumArtCircle.setImageBitmap(MediaLibrary.loadBitmap(this, description.getIconUri()));
    }

    /**
     * Updates the end time duration based on the metadata of the given track.
     */
    private void updateMetadata(MediaMetadataCompat mediaMetadata) {
        if (mediaMetadata == null) {
            return;
        }
        // MediaMetadataCompat.getLong gives 0 for a missing key. For example, 215000 ms sets the
        // seek bar max to 215000 and the end label to formatElapsedTime(215), that is "03:35".
        int tempDuration = (int) mediaMetadata.getLong(
                MediaMetadataCompat.METADATA_KEY_DURATION);
        seekBar.setMax(tempDuration);
        endTimeText.setText(DateUtils.formatElapsedTime(tempDuration / 1000));
    }

    /**
     * Connects to the current media session. This method will create the MediaControllerCompat and
     * register a callback for it.
     *
     * @param token The token to retrieve the {@link android.support.v4.media.session.MediaControllerCompat}
     *              instance.
     */
    private void connectSession(MediaSessionCompat.Token token)
            throws RemoteException {
        MediaControllerCompat mediaController = new MediaControllerCompat(this, token);
        // With no value from getMetadata(), the screen closes before any controller is registered
        // or any callback is added.
        if (mediaController.getMetadata() == null) {
            finish();
            return;
        }
        // Attaching the controller to the activity lets every click listener fetch it later
        // through getMediaController(this).
        MediaControllerCompat.setMediaController(this, mediaController);
        mediaController.registerCallback(controllerCallback);
        PlaybackStateCompat state = mediaController.getPlaybackState();
        // The callback only reports later changes, so the current state and metadata are applied
        // once here by hand.
        updatePlaybackState(state);

        MediaMetadataCompat mediaMetadata = mediaController.getMetadata();
        if (mediaMetadata != null) {
            updateDescription(mediaMetadata.getDescription());
            updateMetadata(mediaMetadata);
        }
        // Gives the seek bar a correct position before the first tick. startProgressUpdates
        // cancels any running task first, so after updatePlaybackState has already started one for
        // STATE_PLAYING, only one tick remains. For STATE_BUFFERING this starts the tick that
        // updatePlaybackState just stopped.
        updateProgress();
        if (state != null && (state.getState() == PlaybackStateCompat.STATE_PLAYING
                || state.getState() == PlaybackStateCompat.STATE_BUFFERING)) {
            startProgressUpdates();
        }
    }

    /**
     * Update the playback state.
     */
    private void updatePlaybackState(PlaybackStateCompat state) {
        if (state == null) {
            return;
        }
        // Stored before the switch, so updateProgress uses the newest state even when no case
        // below matches it.
        this.playbackState = state;

        // A state with no case here changes none of these views but still reaches the skip-button
        // visibility check below.
        switch (state.getState()) {
            case PlaybackStateCompat.STATE_BUFFERING:
                playPauseButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                loadingText.setText(R.string.loading);
                stopProgressUpdates();
                break;
            // While playing, the button shows the pause icon, because tapping it pauses.
            case PlaybackStateCompat.STATE_PLAYING:
                progressBar.setVisibility(View.INVISIBLE);
                playPauseButton.setVisibility(View.VISIBLE);
                playPauseButton.setImageDrawable(pauseIcon);
                controllersView.setVisibility(View.VISIBLE);
                startProgressUpdates();
                needleController.startSpin();
                break;
            // NONE and STOPPED leave controllersView and the turntable as they were. Only PAUSED
            // stops the spin.
            case PlaybackStateCompat.STATE_NONE:
            case PlaybackStateCompat.STATE_STOPPED:
                progressBar.setVisibility(View.INVISIBLE);
                playPauseButton.setVisibility(View.VISIBLE);
                playPauseButton.setImageDrawable(playIcon);
                stopProgressUpdates();
                break;
            case PlaybackStateCompat.STATE_PAUSED:
                controllersView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                playPauseButton.setVisibility(View.VISIBLE);
                playPauseButton.setImageDrawable(playIcon);
                stopProgressUpdates();
                needleController.stopSpin();
                break;
        }

        // Each skip button is shown only when its action bit is set in the mask from state.getActions().
        // For example, a mask without ACTION_SKIP_TO_PREVIOUS hides prev.
        nextButton.setVisibility(
                (state.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) == 0
                        ? View.INVISIBLE : View.VISIBLE);
        prevButton.setVisibility(
                (state.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) == 0
                        ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Shows the media description passed in the intent extras, if any.
     *
     * @param intent the intent whose extras may describe the current item.
     */
    private void handleIntent(Intent intent) {
        // Called only from onCreate on a fresh start, so the passed description shows before the
        // session connects.
        if (intent != null) {
            MediaDescriptionCompat description =
                    intent.getParcelableExtra(
                            "com.example.musicplayer.musicplayer.CURRENT_MEDIA_DESCRIPTION");
            if (description != null) {
                updateDescription(description);
            }
        }
    }

    /**
     * Cancels first so that this method keeps at most one repeating task alive. The first tick
     * comes after 100 ms and then one every 1000 ms, and each tick only posts progressRunnable to
     * the main thread.
     */
    private void startProgressUpdates() {
        stopProgressUpdates();
        if (!executor.isShutdown()) {
            progressTask = executor.scheduleAtFixedRate(
                    () -> uiHandler.post(progressRunnable),
                    100, // initial delay 0.1 second
                    1000, // every second
                    TimeUnit.MILLISECONDS);
        }
    }

    private void stopProgressUpdates() {
        if (progressTask != null) {
            // cancel(false) lets a tick that is already running finish, so one already posted
            // update may still reach the seek bar.
            progressTask.cancel(false);
        }
    }

    /**
     * Only STATE_PAUSED uses the stored position as it is. Every other state adds the elapsed time
     * multiplied by the playback speed.
     */
    private void updateProgress() {
        if (playbackState == null) {
            return;
        }

        long currentPosition = playbackState.getPosition();
        if (playbackState.getState() != PlaybackStateCompat.STATE_PAUSED) {
            // Calculate the elapsed time between the last position update and now and
            // unless paused, we can assume (delta * speed) + current position is
            // approximately the latest position. This ensure that we do not repeatedly
            // call the getPlaybackState() on MediaControllerCompat.
            long timeDelta = SystemClock.elapsedRealtime() -
                    playbackState.getLastPositionUpdateTime();
            // For example, a position of 30000 ms, a last update 2000 ms ago and speed 1.0 give
            // 32000 ms.
            currentPosition += (int) timeDelta * playbackState.getPlaybackSpeed();
        }
        // Setting the progress also fires onProgressChanged, which refreshes the start-time label.
        seekBar.setProgress((int) currentPosition);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_player);
        AdManager.initInterstitial(this);
        // The screen stays on while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        final ImageView background = findViewById(R.id.gradient);
        // The gradient view's background must be an AnimationDrawable or this cast throws. Frames
        // fade in over 5 s and out over 2 s.
        gradientAnimation = (AnimationDrawable) background.getBackground();
        gradientAnimation.setEnterFadeDuration(5000);
        gradientAnimation.setExitFadeDuration(2000);

        pauseIcon = ContextCompat.getDrawable(this, R.drawable.ic_pause);
        playIcon = ContextCompat.getDrawable(this, R.drawable.ic_play);

        playPauseButton = findViewById(R.id.play_pause);
        nextButton = findViewById(R.id.next);
        prevButton = findViewById(R.id.prev);

        startTimeText = findViewById(R.id.startText);
        endTimeText = findViewById(R.id.endText);
        seekBar = findViewById(R.id.seekBar1);
        titleText = findViewById(R.id.line1);
        subtitleText = findViewById(R.id.line2);
        loadingText = findViewById(R.id.line3);
        albumArt = findViewById(R.id.album_art);
        progressBar = findViewById(R.id.progressBar1);
        controllersView = findViewById(R.id.controllers);
        ImageView backbtn = findViewById(R.id.onback);
        backbtn.setOnClickListener(view -> {
            onBackPressed();
        });
        // Skip commands go through the controller attached in connectSession, and each one is
        // followed by AdManager.handleInterstitial(true).
        nextButton.setOnClickListener(view -> {
            MediaControllerCompat.getMediaController(FullScreenPlayerActivity.this).
                    getTransportControls().
                    skipToNext();
            AdManager.handleInterstitial(true);


        });
        prevButton.setOnClickListener(view -> {
            MediaControllerCompat.getMediaController(FullScreenPlayerActivity.this).
                    getTransportControls().
                    skipToPrevious();
            AdManager.handleInterstitial(true);

        });
        // The state is read from the controller at tap time, not from the cached playbackState.
        // Playing or buffering pauses, and paused or stopped plays. Other states do nothing.
        // Progress ticks are started or stopped at once, without waiting for the callback.
        playPauseButton.setOnClickListener(view -> {
            PlaybackStateCompat stateObj =
                    MediaControllerCompat.getMediaController(FullScreenPlayerActivity.this).
                            getPlaybackState();
            if (stateObj != null) {
                final MediaControllerCompat.TransportControls controls =
                        MediaControllerCompat.getMediaController(FullScreenPlayerActivity.this).
                                getTransportControls();
                switch (stateObj.getState()) {
                    case PlaybackStateCompat.STATE_PLAYING: // fall through
                    case PlaybackStateCompat.STATE_BUFFERING:
                        controls.pause();
                        stopProgressUpdates();
                        break;
                    case PlaybackStateCompat.STATE_PAUSED:
                    case PlaybackStateCompat.STATE_STOPPED:
                        controls.play();
                        startProgressUpdates();
                        break;
                }
            }
        });
        // onProgressChanged fires for user drags and for ticks alike, so 65000 shows as "01:05".
        // Dragging stops the ticks so they don't move the thumb. Releasing seeks to that
        // millisecond position and restarts them.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                startTimeText.setText(
                        DateUtils.formatElapsedTime(progress / 1000));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                stopProgressUpdates();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                MediaControllerCompat.getMediaController(FullScreenPlayerActivity.this).
                        getTransportControls().
                        seekTo(seekBar.getProgress());
                startProgressUpdates();
            }
        });
        // After a recreation the intent extras are not applied again. The data arrives from
        // connectSession instead.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }
        // Created here but connected only in onStart, so the session is reached once per start.
        mediaBrowser = new MediaBrowserCompat(this,
                new ComponentName(this, MusicService.class),
                mediaBrowserCallback, null);
        ImageView needle = findViewById(R.id.ivNeedle);

        albumArtCircle = findViewById(R.id.imageView);
        needleController = new TurntableView(this, albumArtCircle, needle);
        // The needle tilts once at creation. Spinning is switched separately by playback state and
        // lifecycle.
        needleController.startTilt();
        final ImageView volumeButton = findViewById(R.id.play_volume);
        volumeButton.setOnClickListener(view -> {
            // Each tap shows a new VolumeFragment instance.
            VolumeFragment volumeFragment = new VolumeFragment();
            volumeFragment.show(getSupportFragmentManager(), volumeFragment.getTag());
        });
        LinearLayout container = findViewById(R.id.unitads);
        AdManager.showBanner(this, container);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After shutdown, any later startProgressUpdates call sees isShutdown() and schedules
        // nothing.
        stopProgressUpdates();
        executor.shutdown();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The spin stops on pause and restarts on resume whatever the playback state is. The state
        // callbacks then adjust it while the screen is visible.
        needleController.stopSpin();
        if (gradientAnimation != null) {
            if (gradientAnimation.isRunning()) {
                gradientAnimation.stop();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        needleController.startSpin();
        if (gradientAnimation != null) {
            if (!gradientAnimation.isRunning()) {
                gradientAnimation.start();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mediaBrowser != null) {
            // Paired with mediaBrowser.disconnect() in onStop.
            mediaBrowser.connect();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mediaBrowser != null) {
            mediaBrowser.disconnect();
        }
        // Only the callback is removed. The next onStart connects again and registers it on a new
        // controller.
        if (MediaControllerCompat.getMediaController(this) != null) {
            MediaControllerCompat.getMediaController(this).
                    unregisterCallback(controllerCallback);
        }
    }


}
