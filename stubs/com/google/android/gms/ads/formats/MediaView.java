package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves: the slot for an ad's main
 * image or video, which stays empty, as the stand-in's ads have neither.
 */
public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** With no image to show, the scale type is not kept. */
    public void setImageScaleType(ImageView.ScaleType scaleType) {
    }
}
