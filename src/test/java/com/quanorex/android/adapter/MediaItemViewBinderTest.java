/*
 * Binds the first library item into a row under a bare AppCompatActivity and checks the play_eq
 * icon for three state values. State 3 gives a running equalizer animation, 2 gives the still
 * equalizer image and 0 hides the icon.
 */
package com.quanorex.android.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.quanorex.android.util.MediaLibrary;
import com.quanorex.musicplayer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaItemViewBinderTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @Test
    public void iconPerStateAndUnchangedRowKeepsItsIcon() {
        View row = bind(null, 3);
        ImageView icon = row.findViewById(R.id.play_eq);
        Drawable playing = icon.getDrawable();
        assertTrue(((AnimationDrawable) playing).isRunning());
        assertEquals(View.VISIBLE, icon.getVisibility());
        // Passing the row back in returns the same view, and its drawable is the same object, so
        // rebinding with an unchanged state neither replaces nor restarts the animation.
        assertSame(row, bind(row, 3));
        assertSame(playing, icon.getDrawable());
        bind(row, 2);
        // getCreatedFromResId names the resource that the drawable was loaded from.
        assertEquals(R.drawable.ic_equalizer1_white_36dp, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, icon.getVisibility());
        bind(row, 0);
        assertEquals(View.GONE, icon.getVisibility());
    }

    private View bind(View row, int state) {
        // A fresh FrameLayout serves as the parent on each call; only the returned row is checked.
        return MediaItemViewBinder.bindView(activity, row, new FrameLayout(activity),
                MediaLibrary.getMediaItems().get(0).getDescription(), state);
    }
}
