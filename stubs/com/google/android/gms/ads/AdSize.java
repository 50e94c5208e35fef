package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves: a banner size in dp.
 */
public class AdSize {

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The adaptive banner size for the given width in dp; the stand-in keeps a fixed height. */
    public static AdSize a(Context context, int width) {
        return new AdSize(width, 50);
    }
}
