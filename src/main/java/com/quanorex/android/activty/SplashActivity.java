/*
 * Shows a splash layout, then after a half-second CountDownTimer opens MusicPlayerActivity and
 * finishes itself. onResume restarts the timer and onStop cancels it, so the handoff happens only
 * after a full uninterrupted delay while visible.
 */
package com.quanorex.android.activty;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;

import androidx.appcompat.app.AppCompatActivity;

import com.quanorex.musicplayer.R;

public class SplashActivity extends AppCompatActivity {

    /**
     * 500 ms in total with a 500 ms tick interval; onTick does nothing.
     */
    CountDownTimer splashTimer = new CountDownTimer(500,500) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            Intent intent = new Intent(SplashActivity.this, MusicPlayerActivity.class);
            startActivity(intent);
            // Finishing removes the splash, so back does not return to it.
            finish();
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void onResume() {
        splashTimer.cancel();
        splashTimer.start();
        super.onResume();
    }

    @Override
    protected void onStop() {
        splashTimer.cancel();
        super.onStop();
    }
}
