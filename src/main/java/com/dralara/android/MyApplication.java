package com.dralara.android;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

/**
 * The manifest application: EmojiApplication installs the emoji provider, and this creates the
 * notification channels that SettingsNotificationsService posts on: "channel1" (Sound) and
 * "channel2" (Silent).
 */
public class MyApplication extends EmojiApplication {
    public static final String TAG = "MyApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel1 = new NotificationChannel("channel1", "Sound", NotificationManager.IMPORTANCE_HIGH);
            NotificationChannel channel2 = new NotificationChannel("channel2", "Silent", NotificationManager.IMPORTANCE_LOW);
            channel2.setSound(null, null);
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel1);
            manager.createNotificationChannel(channel2);
        }
    }
}
