/*
 * Binds one row of a media list and reuses recycled rows. A new row is inflated and its four child
 * views are kept in a MediaItemViewBinder set as the view's tag, and a recycled row gets that
 * holder back from the tag. Title, subtitle and art are rebound on every call, but the status icon
 * is rebuilt only when state differs from the value cached under TAG_MEDIAITEM_STATE_CACHE.
 */
package com.quanorex.android.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.media.MediaDescriptionCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanorex.android.util.MediaLibrary;
import com.quanorex.musicplayer.R;

public class MediaItemViewBinder {

    private TextView titleView;
    private TextView descriptionView;
    private ImageView albumArtView;
    private ImageView playIcon;

    // Caches the visual state (playing/paused/none) of the last call to bindView().
    private static final int TAG_MEDIAITEM_STATE_CACHE = R.id.tag_mediaitem_state_cache;

    public static View bindView(Activity activity, View convertView, ViewGroup parent,
                                MediaDescriptionCompat description, int state) {
        MediaItemViewBinder holder;
        // -1 marks a freshly inflated row, so its icon gets set below. If state is also -1, the
        // icon keeps its layout default.
        Integer oldState = -1;

        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.media_list_item, parent, false);
            holder = new MediaItemViewBinder();
            holder.playIcon = convertView.findViewById(R.id.play_eq);
            holder.titleView = convertView.findViewById(R.id.title);
            holder.albumArtView = convertView.findViewById(R.id.album_art);
            holder.descriptionView = convertView.findViewById(R.id.description);
            convertView.setTag(holder);
        } else {
            holder = (MediaItemViewBinder) convertView.getTag();
            oldState = (Integer) convertView.getTag(TAG_MEDIAITEM_STATE_CACHE);
        }

        holder.titleView.setText(description.getTitle());

        holder.descriptionView.setText(description.getSubtitle());

        Bitmap albumArt = MediaLibrary.loadBitmap(activity, description.getIconUri());
        holder.albumArtView.setImageBitmap(albumArt);

        // The null check comes first because the comparison unboxes oldState. For example, a row
        // cached at 2 and bound again with 2 skips the switch, so a running animation is left
        // alone.
        if (oldState == null || oldState != state) {
            switch (state) {
                // State 1 shows the play drawable, 3 the animated equalizer, 2 the still
                // equalizer, and any other value hides the icon.
                case 1:
                    holder.playIcon.setImageDrawable(activity.getResources().getDrawable(
                            R.drawable.ic_play));
                    holder.playIcon.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    AnimationDrawable animation =
                            (AnimationDrawable) activity.getResources().getDrawable(
                                    R.drawable.ic_equalizer_white_36dp);
                    holder.playIcon.setImageDrawable(animation);
                    holder.playIcon.setVisibility(View.VISIBLE);
                    animation.start();
                    break;
                case 2:
                    holder.playIcon.setImageDrawable(activity.getResources().getDrawable(
                            R.drawable.ic_equalizer1_white_36dp));
                    holder.playIcon.setVisibility(View.VISIBLE);
                    break;

                default:
                    holder.playIcon.setVisibility(View.GONE);
                    break;
            }
            // Cached only when the icon was rebuilt, which makes the next bind with the same state
            // skip that work.
            convertView.setTag(TAG_MEDIAITEM_STATE_CACHE, state);
        }
        return convertView;
    }


}
