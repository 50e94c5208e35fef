package androidx.media.q;

import android.app.Notification;
import android.app.PendingIntent;
import android.media.session.MediaSession;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;
import android.widget.RemoteViews;

import androidx.core.app.NotificationBuilderWithBuilderAccessor;
import androidx.core.app.NotificationCompat;
import androidx.media.R;

/**
 * Media notification style. On API 21 and later it hands off to the platform MediaStyle. Below 21
 * it builds its own RemoteViews from the layouts in this file.
 */
public class a extends NotificationCompat.Style {
    int[] e = null;
    PendingIntent h;
    boolean g;
    MediaSessionCompat.Token f;

    /**
     * Indices into mBuilder.mActions for the compact view. The array is kept by reference, so later changes to
     * it show up on the next build.
     */
    public a a(int... actionIndices) {
        this.e = actionIndices;
        return this;
    }

    public a a(MediaSessionCompat.Token token) {
        this.f = token;
        return this;
    }

    @Override
    public void apply(NotificationBuilderWithBuilderAccessor builder) {
        // Below API 21 there is no platform MediaStyle. Only the ongoing flag (when g is set) is
        // applied here, and the views come from b() and c() below.
        if (Build.VERSION.SDK_INT >= 21) {
            Notification.MediaStyle mediaStyle = new Notification.MediaStyle();
            a(mediaStyle);
            builder.getBuilder().setStyle(mediaStyle);
        } else if (this.g) {
            builder.getBuilder().setOngoing(true);
        }
    }

    /**
     * A null e or f leaves that platform setting at its default.
     */
    Notification.MediaStyle a(Notification.MediaStyle mediaStyle) {
        int[] actionIndices = this.e;
        if (actionIndices != null) {
            mediaStyle.setShowActionsInCompactView(actionIndices);
        }
        MediaSessionCompat.Token sessionToken = this.f;
        if (sessionToken != null) {
            // This is reached only from the API 21+ branch, so the cast to the platform token type
            // is only done where that type exists.
            mediaStyle.setMediaSession((MediaSession.Token) sessionToken.getToken());
        }
        return mediaStyle;
    }

    @Override
    public RemoteViews makeContentView(NotificationBuilderWithBuilderAccessor builder) {
        // Returning null on API 21+ lets the platform MediaStyle draw the content view.
        if (Build.VERSION.SDK_INT >= 21) {
            return null;
        }
        return a();
    }

    @Override
    public RemoteViews makeBigContentView(NotificationBuilderWithBuilderAccessor builder) {
        if (Build.VERSION.SDK_INT >= 21) {
            return null;
        }
        return b();
    }

    /**
     * With no intent from action.getActionIntent(), the button is shown but has no click handler. The content
     * description is only set on API 15+.
     */
    private RemoteViews a(NotificationCompat.Action action) {
        boolean noIntent = action.getActionIntent() == null;
        RemoteViews remoteViews = new RemoteViews(this.mBuilder.mContext.getPackageName(), R.layout.notification_media_action);
        remoteViews.setImageViewResource(R.id.action0, action.getIcon());
        if (!noIntent) {
            remoteViews.setOnClickPendingIntent(R.id.action0, action.getActionIntent());
        }
        if (Build.VERSION.SDK_INT >= 15) {
            remoteViews.setContentDescription(R.id.action0, action.getTitle());
        }
        return remoteViews;
    }

    RemoteViews a() {
        // The expanded view holds at most 5 buttons, so 7 actions render only the first 5.
        int actionCount = Math.min(this.mBuilder.mActions.size(), 5);
        RemoteViews views = applyStandardTemplate(false, a(actionCount), false);
        views.removeAllViews(R.id.media_actions);
        if (actionCount > 0) {
            for (int i = 0; i < actionCount; i++) {
                views.addView(R.id.media_actions, a(this.mBuilder.mActions.get(i)));
            }
        }
        if (this.g) {
            // 0 and 8 are View.VISIBLE and View.GONE. The cancel button gets its alpha from
            // resources and fires h when tapped.
            views.setViewVisibility(R.id.cancel_action, 0);
            views.setInt(R.id.cancel_action, "setAlpha", this.mBuilder.mContext.getResources().getInteger(R.integer.cancel_button_image_alpha));
            views.setOnClickPendingIntent(R.id.cancel_action, this.h);
        } else {
            views.setViewVisibility(R.id.cancel_action, 8);
        }
        return views;
    }

    RemoteViews b() {
        int count;
        RemoteViews views = applyStandardTemplate(false, c(), true);
        int size = this.mBuilder.mActions.size();
        int[] actionIndices = this.e;
        if (actionIndices == null) {
            count = 0;
        } else {
            // The compact view shows at most 3 actions, so any further indices in e are ignored.
            count = Math.min(actionIndices.length, 3);
        }
        views.removeAllViews(R.id.media_actions);
        if (count > 0) {
            for (int index = 0; index < count; index++) {
                if (this.e[index] < size) {
                    views.addView(R.id.media_actions, a(this.mBuilder.mActions.get(this.e[index])));
                } else {
                    throw new IllegalArgumentException(String.format("setShowActionsInCompactView: action %d out of bounds (max %d)", new Object[]{Integer.valueOf(this.e[index]), Integer.valueOf(size - 1)}));
                }
            }
        }
        if (this.g) {
            // The end padder is hidden so the cancel button takes its place. Without g it is the
            // other way round.
            views.setViewVisibility(R.id.end_padder, 8);
            views.setViewVisibility(R.id.cancel_action, 0);
            views.setOnClickPendingIntent(R.id.cancel_action, this.h);
            views.setInt(R.id.cancel_action, "setAlpha", this.mBuilder.mContext.getResources().getInteger(R.integer.cancel_button_image_alpha));
        } else {
            views.setViewVisibility(R.id.end_padder, 0);
            views.setViewVisibility(R.id.cancel_action, 8);
        }
        return views;
    }

    int a(int actionCount) {
        // Up to 3 actions use the narrow layout. For example, 3 gives narrow and 4 or 5 give the
        // full layout.
        return actionCount <= 3 ? R.layout.notification_template_big_media_narrow : R.layout.notification_template_big_media;
    }

    int c() {
        return R.layout.notification_template_media;
    }
}
