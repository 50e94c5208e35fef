package androidx.media.q;

import android.app.Notification;
import android.app.PendingIntent;
import android.media.session.MediaSession;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationBuilderWithBuilderAccessor;
import androidx.core.app.NotificationCompat;
import androidx.media.R;

/**
 * Media notification style. On API 21 and later it hands off to the platform MediaStyle. Below 21
 * it builds its own RemoteViews from the layouts in this file.
 */
public class a extends NotificationCompat.Style {
    int[] actionsToShowInCompact = null;
    PendingIntent cancelButtonIntent;
    boolean showCancelButton;
    MediaSessionCompat.Token token;

    /**
     * Indices into mBuilder.mActions for the compact view. The array is kept by reference, so later changes to
     * it show up on the next build.
     */
    public a setShowActionsInCompactView(int... actionIndices) {
        this.actionsToShowInCompact = actionIndices;
        return this;
    }

    public a setMediaSession(MediaSessionCompat.Token token) {
        this.token = token;
        return this;
    }

    @Override
    public void apply(NotificationBuilderWithBuilderAccessor builder) {
        // Below API 21 there is no platform MediaStyle. Only the ongoing flag (when showCancelButton is set) is
        // applied here, and the views come from the generate methods below.
        if (Build.VERSION.SDK_INT >= 21) {
            Notification.MediaStyle mediaStyle = new Notification.MediaStyle();
            fillInMediaStyle(mediaStyle);
            builder.getBuilder().setStyle(mediaStyle);
        } else if (this.showCancelButton) {
            builder.getBuilder().setOngoing(true);
        }
    }

    /**
     * A null actionsToShowInCompact or token leaves that platform setting at its default.
     */
    Notification.MediaStyle fillInMediaStyle(Notification.MediaStyle mediaStyle) {
        if (actionsToShowInCompact != null) {
            mediaStyle.setShowActionsInCompactView(actionsToShowInCompact);
        }
        if (token != null) {
            // This is reached only from the API 21+ branch, so the cast to the platform token type
            // is only done where that type exists.
            mediaStyle.setMediaSession((MediaSession.Token) token.getToken());
        }
        return mediaStyle;
    }

    @Override
    public RemoteViews makeContentView(NotificationBuilderWithBuilderAccessor builder) {
        // Returning null on API 21+ lets the platform MediaStyle draw the content view.
        if (Build.VERSION.SDK_INT >= 21) {
            return null;
        }
        return generateBigContentView();
    }

    @Override
    public RemoteViews makeBigContentView(NotificationBuilderWithBuilderAccessor builder) {
        if (Build.VERSION.SDK_INT >= 21) {
            return null;
        }
        return generateContentView();
    }

    /**
     * With no intent from action.getActionIntent(), the button is shown but has no click handler. The content
     * description is only set on API 15+.
     */
    private RemoteViews generateMediaActionButton(NotificationCompat.Action action) {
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

    RemoteViews generateBigContentView() {
        // The expanded view holds at most 5 buttons, so 7 actions render only the first 5.
        int actionCount = Math.min(this.mBuilder.mActions.size(), 5);
        RemoteViews views = applyStandardTemplate(false, getBigContentViewLayoutResource(actionCount), false);
        views.removeAllViews(R.id.media_actions);
        if (actionCount > 0) {
            for (int i = 0; i < actionCount; i++) {
                views.addView(R.id.media_actions, generateMediaActionButton(this.mBuilder.mActions.get(i)));
            }
        }
        if (this.showCancelButton) {
            // The cancel button gets its alpha from resources and fires cancelButtonIntent when
            // tapped.
            views.setViewVisibility(R.id.cancel_action, View.VISIBLE);
            views.setInt(R.id.cancel_action, "setAlpha", this.mBuilder.mContext.getResources().getInteger(R.integer.cancel_button_image_alpha));
            views.setOnClickPendingIntent(R.id.cancel_action, this.cancelButtonIntent);
        } else {
            views.setViewVisibility(R.id.cancel_action, View.GONE);
        }
        return views;
    }

    RemoteViews generateContentView() {
        int count;
        RemoteViews views = applyStandardTemplate(false, getContentViewLayoutResource(), true);
        int size = this.mBuilder.mActions.size();
        if (actionsToShowInCompact == null) {
            count = 0;
        } else {
            // The compact view shows at most 3 actions, so any further indices are ignored.
            count = Math.min(actionsToShowInCompact.length, 3);
        }
        views.removeAllViews(R.id.media_actions);
        if (count > 0) {
            for (int index = 0; index < count; index++) {
                if (this.actionsToShowInCompact[index] < size) {
                    views.addView(R.id.media_actions, generateMediaActionButton(this.mBuilder.mActions.get(this.actionsToShowInCompact[index])));
                } else {
                    throw new IllegalArgumentException(String.format("setShowActionsInCompactView: action %d out of bounds (max %d)", this.actionsToShowInCompact[index], size - 1));
                }
            }
        }
        if (this.showCancelButton) {
            // The end padder is hidden so the cancel button takes its place. Without showCancelButton
            // it is the other way round.
            views.setViewVisibility(R.id.end_padder, View.GONE);
            views.setViewVisibility(R.id.cancel_action, View.VISIBLE);
            views.setOnClickPendingIntent(R.id.cancel_action, this.cancelButtonIntent);
            views.setInt(R.id.cancel_action, "setAlpha", this.mBuilder.mContext.getResources().getInteger(R.integer.cancel_button_image_alpha));
        } else {
            views.setViewVisibility(R.id.end_padder, View.VISIBLE);
            views.setViewVisibility(R.id.cancel_action, View.GONE);
        }
        return views;
    }

    int getBigContentViewLayoutResource(int actionCount) {
        // Up to 3 actions use the narrow layout. For example, 3 gives narrow and 4 or 5 give the
        // full layout.
        return actionCount <= 3 ? R.layout.notification_template_big_media_narrow : R.layout.notification_template_big_media;
    }

    int getContentViewLayoutResource() {
        return R.layout.notification_template_media;
    }
}
