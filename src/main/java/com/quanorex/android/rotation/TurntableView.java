/*
 * Drives a turntable-style pair of image views: startSpin swings the secondary view from -35° back
 * to 0° while the primary view turns continuously, and startTilt snaps the secondary view to -35°.
 * While the spin runs, the inner animation writes the angle it has reached into startAngle.
 * stopSpin folds that into currentAngle modulo 360, and onDraw rotates this view's own canvas by
 * currentAngle about its measured centre. startSpin must run before stopSpin, because only
 * startSpin creates spinAnimation.
 */
package com.quanorex.android.rotation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The only constructor takes two extra views, so this view cannot be inflated from XML.
 */
@SuppressLint("ViewConstructor")
public class TurntableView extends AppCompatImageView {

    /**
     * Reused by every startSpin call. It pivots at 10% of the width and 15% of the height, the
     * same point startTilt uses, so the two tilts line up.
     */
    final RotateAnimation tiltAnimation = new RotateAnimation(
            -35f, 0f,
            Animation.RELATIVE_TO_SELF, 0.10f,
            Animation.RELATIVE_TO_SELF, 0.15f
    );
    ImageView primaryView;
    ImageView secondaryView;
    /**
     * currentAngle persists across stops, while startAngle is overwritten on every spin frame.
     */
    private float currentAngle;
    private float startAngle;
    /**
     * bindViews sets these to 1 so the rotation pivot in onDraw is defined before the first
     * measure pass.
     */
    private float measuredWidth;
    private float measuredHeight;
    private SpinAnimation spinAnimation;

    public TurntableView(Context context, ImageView primaryView, ImageView secondaryView) {
        super(context);
        bindViews(primaryView, secondaryView);
    }

    private void configureTilt() {
        tiltAnimation.setDuration(400);
        tiltAnimation.setRepeatCount(0);
        tiltAnimation.setStartOffset(0);
        tiltAnimation.setFillAfter(true);
    }

    public void bindViews(ImageView primaryView, ImageView secondaryView) {
        this.primaryView = primaryView;
        this.secondaryView = secondaryView;
        this.currentAngle = 0;
        this.startAngle = 0;
        this.measuredWidth = 1;
        this.measuredHeight = 1;
    }

    public void stopSpin() {
        // Example: currentAngle 100 and startAngle 1234.5 give 1334.5 % 360 = 254.5, the resting
        // angle that onDraw then draws.
        currentAngle = (currentAngle + startAngle) % 360;
        spinAnimation.cancel();
        tiltAnimation.cancel();
        invalidate();
    }

    public void startSpin() {
        configureTilt();
        // 3,600,000° over 360,000,000 ms is 10° per second, one turn every 36 s. The linear
        // interpolator keeps that rate constant, and INFINITE repeat restarts from 0°.
        spinAnimation = new SpinAnimation(0, 3600f * 1000, 0.5f, 0.5f);
        spinAnimation.setDuration(360000000L);
        spinAnimation.setInterpolator(new LinearInterpolator());
        spinAnimation.setRepeatCount(Animation.INFINITE);
        secondaryView.startAnimation(tiltAnimation);
        primaryView.startAnimation(spinAnimation);
        invalidate();
    }

    public void startTilt() {
        // A local animation with a 1 ms duration and fillAfter, so the secondary view jumps to
        // -35° and stays there. The shared tiltAnimation field is left untouched.
        RotateAnimation tiltAnimation = new RotateAnimation(
                0f, -35f,
                Animation.RELATIVE_TO_SELF, 0.10f,
                Animation.RELATIVE_TO_SELF, 0.15f
        );
        tiltAnimation.setDuration(1);
        tiltAnimation.setRepeatCount(0);
        tiltAnimation.setFillAfter(true);
        tiltAnimation.setStartOffset(0);
        secondaryView.startAnimation(tiltAnimation);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.rotate(currentAngle, measuredWidth / 2, measuredHeight / 2);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredHeight = getMeasuredHeight();
        measuredWidth = getMeasuredWidth();
    }

    public class SpinAnimation extends RotateAnimation {
        SpinAnimation(float fromDegrees, float toDegrees, float pivotX, float pivotY) {
            super(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // The angle the spin has reached: 3,600,000° over the whole run.
            startAngle = interpolatedTime * 3600f * 1000;
        }
    }
}
