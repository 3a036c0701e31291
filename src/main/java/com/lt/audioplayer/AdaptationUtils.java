package com.lt.audioplayer;

import android.app.NotificationChannel;
import android.app.NotificationManager;

/**
 * Notification channel of the audio player's foreground notification (API 26+).
 */
public final class AdaptationUtils {
    public static NotificationChannel getChannel() {
        // Low importance: the notification shows without a sound of its own.
        return new NotificationChannel("Notify", "Audio", NotificationManager.IMPORTANCE_LOW);
    }
}
