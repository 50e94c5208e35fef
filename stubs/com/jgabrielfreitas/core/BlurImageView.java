package com.jgabrielfreitas.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the BlurImageView library, which no registry here serves: an ImageView that blurs
 * the bitmap it shows with a box blur written in Java.
 */
public class BlurImageView extends ImageView {

    public BlurImageView(Context context) {
        super(context);
    }

    public BlurImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces the bitmap shown with a copy in which each pixel is the average of the pixels
     * within radius of it, across and then down. Does nothing when no bitmap is shown.
     */
    public void setBlur(int radius) {
        Drawable drawable = getDrawable();
        if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null) {
            return;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        int[] across = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        blurLines(pixels, across, height, width, width, 1, radius);
        blurLines(across, pixels, width, height, 1, width, radius);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        setImageBitmap(bitmap);
    }

    /**
     * Box-blurs each line of a pixel array, keeping a running sum per channel over the window
     * [i - radius, i + radius] cut to the line.
     */
    private static void blurLines(int[] in, int[] out, int lines, int length, int lineStep,
                                  int step, int radius) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int[] sum = new int[4];
            for (int k = 0; k < length + radius; k++) {
                if (k < length) {
                    add(sum, in[start + k * step], 1);
                }
                int i = k - radius;
                if (i - radius - 1 >= 0) {
                    add(sum, in[start + (i - radius - 1) * step], -1);
                }
                if (i >= 0) {
                    int count = Math.min(k, length - 1) - Math.max(i - radius, 0) + 1;
                    int pixel = 0;
                    for (int c = 0; c < 4; c++) {
                        pixel |= sum[c] / count << 8 * c;
                    }
                    out[start + i * step] = pixel;
                }
            }
        }
    }

    private static void add(int[] sum, int pixel, int sign) {
        for (int c = 0; c < 4; c++) {
            sum[c] += sign * (pixel >>> 8 * c & 0xFF);
        }
    }
}
