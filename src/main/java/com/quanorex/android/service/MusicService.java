/*
 * Plays the library's tracks from bundled assets and serves the list to media browser clients.
 * Transport commands from the activities' controllers, and media-button intents passed in through
 * onStartCommand, reach the session callback. Each callback changes the one MediaPlayer and then
 * calls setState. setState publishes the state on the session and moves the service into or out of
 * the foreground. The callbacks share track, player and state, so onCreate must have created the
 * session before any command arrives.
 */
package com.quanorex.android.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import com.quanorex.android.activty.MusicPlayerActivity;
import com.quanorex.android.util.MediaLibrary;
import com.quanorex.musicplayer.R;

import java.io.IOException;
import java.util.List;

/**
 * Plays MediaLibrary's tracks from the app's assets and publishes them through a media session.
 * While a track plays the service runs in the foreground with the now-playing notification.
 */
public class MusicService extends MediaBrowserServiceCompat {

    /**
     * Shared by startForeground, notify and cancel, so every state change replaces or removes the
     * same notification.
     */
    private static final int NOTIFICATION_ID = 1;

    /**
     * The full-screen player shows next and previous only when their bits are set here.
     */
    private static final long ACTIONS = PlaybackStateCompat.ACTION_PLAY
            | PlaybackStateCompat.ACTION_PAUSE
            | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
            | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
            | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
            | PlaybackStateCompat.ACTION_SEEK_TO
            | PlaybackStateCompat.ACTION_STOP;

    private MediaSessionCompat session;
    /**
     * Null before the first track and after releasePlayer; a new instance is made for every track
     * that is played.
     */
    private MediaPlayer player;
    private MediaMetadataCompat track;
    /**
     * Mirrors the state last passed to setState, and the callbacks test it instead of asking
     * player. It must therefore change in the same call that publishes the state.
     */
    private int state = PlaybackStateCompat.STATE_NONE;

    /**
     * onPlay, onPause and onSeekTo act only in the states they check, which keeps them away from a
     * player that is null or still preparing.
     */
    private final MediaSessionCompat.Callback callback = new MediaSessionCompat.Callback() {
        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            // The activities match list rows and the full-screen player on this metadata's id.
            track = MediaLibrary.getTrack(mediaId);
            session.setMetadata(track);
            // The old player is released before the new one is made, so two tracks never sound
            // together. State stays BUFFERING until the new player is prepared, so pause, resume
            // and seek requests made meanwhile do nothing.
            releasePlayer();
            setState(PlaybackStateCompat.STATE_BUFFERING, 0);
            try {
                // The media URI is an asset path inside the APK. openFd returns the file plus a
                // start offset and a length, and all three are passed to setDataSource.
                AssetFileDescriptor fd = getAssets().openFd(
                        track.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI));
                MediaPlayer mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                // MediaPlayer leaves closing the descriptor to the caller and allows it once
                // setDataSource has returned.
                fd.close();
                // Playback begins only when asynchronous preparation ends. The PLAYING state is
                // published from here, and that is what puts the service in the foreground.
                mediaPlayer.setOnPreparedListener(mp -> {
                    mp.start();
                    setState(PlaybackStateCompat.STATE_PLAYING, mp.getCurrentPosition());
                });
                // When a track ends the state becomes STOPPED, which drops the notification; a
                // later onPlay then reloads the same track from its start.
                mediaPlayer.setOnCompletionListener(
                        mp -> setState(PlaybackStateCompat.STATE_STOPPED, mp.getCurrentPosition()));
                mediaPlayer.prepareAsync();
                player = mediaPlayer;
            } catch (IOException e) {
                // ERROR leaves the foreground status and the notification as they were, because
                // setState only acts on PLAYING, PAUSED and STOPPED.
                setState(PlaybackStateCompat.STATE_ERROR, 0);
            }
        }

        @Override
        public void onPlay() {
            // Resuming in place works only from PAUSED. From STOPPED the track is loaded again,
            // because onStop has released the player or the old one has run to its end.
            if (state == PlaybackStateCompat.STATE_PAUSED) {
                player.start();
                setState(PlaybackStateCompat.STATE_PLAYING, player.getCurrentPosition());
            } else if (state == PlaybackStateCompat.STATE_STOPPED && track != null) {
                onPlayFromMediaId(track.getDescription().getMediaId(), null);
            }
        }

        @Override
        public void onPause() {
            if (state == PlaybackStateCompat.STATE_PLAYING) {
                player.pause();
                setState(PlaybackStateCompat.STATE_PAUSED, player.getCurrentPosition());
            }
        }

        @Override
        public void onSkipToNext() {
            // A media button can arrive before anything was played, with no current id.
            if (track != null) {
                // MediaLibrary supplies the neighbouring id, and the new track then goes through
                // the full load path, including a fresh player.
                onPlayFromMediaId(MediaLibrary.getNextId(track.getDescription().getMediaId()), null);
            }
        }

        @Override
        public void onSkipToPrevious() {
            if (track != null) {
                onPlayFromMediaId(MediaLibrary.getPreviousId(track.getDescription().getMediaId()), null);
            }
        }

        @Override
        public void onSeekTo(long position) {
            // Seeks are ignored in NONE, BUFFERING, STOPPED and ERROR; in NONE the player is still
            // null.
            if (state == PlaybackStateCompat.STATE_PLAYING || state == PlaybackStateCompat.STATE_PAUSED) {
                // The cast narrows the session's long milliseconds to the int that MediaPlayer
                // takes.
                player.seekTo((int) position);
                // The seek completes later, so the requested position is reported at once.
                setState(state, position);
            }
        }

        @Override
        public void onStop() {
            // The player is released before STOPPED is published. stopSelf ends only the started
            // side of the service, which keeps running while browser clients stay bound.
            releasePlayer();
            setState(PlaybackStateCompat.STATE_STOPPED, 0);
            stopSelf();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // No playback state is set here: the mini player stays hidden until playback starts.
        session = new MediaSessionCompat(this, "MusicService");
        session.setCallback(callback);
        session.setActive(true);
        // With the token handed to the browser service, connecting MediaBrowserCompat clients can
        // build controllers for this session.
        setSessionToken(session.getSessionToken());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Notification buttons and headset keys arrive here through MediaButtonReceiver.
        MediaButtonReceiver.handleIntent(session, intent);
        // If the process is killed, the system does not recreate the service to redeliver a null
        // intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Both the player and the session hold native resources, so each is released when the
        // service is destroyed.
        releasePlayer();
        session.release();
        super.onDestroy();
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // Every client gets the same root id, whatever its package or uid.
        return new BrowserRoot(MediaLibrary.getRootId(), null);
    }

    /**
     * MusicPlayerActivity subscribes with the session token's string, so any parent id gets the
     * whole library.
     */
    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        result.sendResult(MediaLibrary.getMediaItems());
    }

    /**
     * Clearing the field after release makes a second call do nothing, so callers need not check
     * first.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Publishes the state and moves the service in or out of the foreground to match it.
     */
    private void setState(int newState, long position) {
        // The field is set first because buildNotification reads it to choose between the Play and
        // Pause button.
        state = newState;
        // Speed is 1 only while PLAYING, so clients extrapolate only then. For example, position
        // 10000 published as PLAYING reads as about 12000 two seconds later, but a PAUSED 10000
        // stays 10000.
        session.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(ACTIONS)
                .setState(newState, position, newState == PlaybackStateCompat.STATE_PLAYING ? 1f : 0f)
                .build());

        if (newState == PlaybackStateCompat.STATE_PLAYING) {
            // Started as well as bound, so playback survives the activities unbinding.
            ContextCompat.startForegroundService(this, new Intent(this, MusicService.class));
            // Reusing the same id replaces the notification in place each time, for example when a
            // skip changes the title while playing.
            startForeground(NOTIFICATION_ID, buildNotification());
        } else if (newState == PlaybackStateCompat.STATE_PAUSED) {
            // The service leaves the foreground but keeps the notification, which is posted again
            // with a Play button and can then be dismissed by the user.
            stopForeground(false);
            NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, buildNotification());
        } else if (newState == PlaybackStateCompat.STATE_STOPPED) {
            // STOPPED removes both the foreground status and the notification.
            stopForeground(true);
            NotificationManagerCompat.from(this).cancel(NOTIFICATION_ID);
        }
    }

    private Notification buildNotification() {
        // track is set whenever this runs. It is reached only from PLAYING or PAUSED, and both
        // come after onPlayFromMediaId has loaded a track.
        MediaDescriptionCompat description = track.getDescription();
        boolean playing = state == PlaybackStateCompat.STATE_PLAYING;

        // SINGLE_TOP and CLEAR_TOP hand the intent to a running MusicPlayerActivity's onNewIntent.
        Intent open = new Intent(this, MusicPlayerActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("com.example.musicplayer.musicplayer.EXTRA_START_FULLSCREEN", true)
                .putExtra("com.example.musicplayer.musicplayer.CURRENT_MEDIA_DESCRIPTION", description);

        // The content intent reopens the full-screen player with the current description. Request
        // code 0 is reused, so FLAG_UPDATE_CURRENT replaces the extras each time. Each action
        // sends a media-button intent that MediaButtonReceiver routes back through onStartCommand
        // to the callback.
        return new NotificationCompat.Builder(this, "musicApp")
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setContentTitle(description.getTitle())
                .setContentText(description.getSubtitle())
                .setLargeIcon(MediaLibrary.loadBitmap(this, description.getIconUri()))
                .setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT))
                .addAction(R.drawable.ic_skip_previous, "Previous",
                        MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS))
                .addAction(playing ? R.drawable.ic_pause : R.drawable.ic_play, playing ? "Pause" : "Play",
                        MediaButtonReceiver.buildMediaButtonPendingIntent(this,
                                playing ? PlaybackStateCompat.ACTION_PAUSE : PlaybackStateCompat.ACTION_PLAY))
                .addAction(R.drawable.ic_skip_next, "Next",
                        MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_SKIP_TO_NEXT))
                .setStyle(new androidx.media.q.a().setMediaSession(session.getSessionToken()).setShowActionsInCompactView(0, 1, 2))
                .build();
    }
}
