/*
 * Creates the app's single notification channel, "musicApp" with low importance, as soon as the
 * application process starts, so notifications posted to that channel on API 26 and later have it
 * available.
 */
package com.quanorex.android;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

public class App extends Application {
    /*
        Android Oreo Notification Channel
     */
    private void createChannel() {
        // Below API 26 the method does nothing, since NotificationChannel does not exist there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel =
                    new NotificationChannel("musicApp", "Play status",
                            NotificationManager.IMPORTANCE_LOW);


            mChannel.setVibrationPattern(new long[]{0});
            mChannel.enableVibration(true);


            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);

            if (notificationManager != null) {

                notificationManager.createNotificationChannel(mChannel);

            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        createChannel();

    }
}
