/*
 * Broadcast receiver that rebuilds a NotificationData from the JSON in the "k_model" extra. It
 * gives the model to a fresh NotificationScheduler with its interval set to zero, then delivers
 * it.
 */
package com.lt.plugin.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lt.plugin.Tools;

import model.NotificationData;
import app.notify.NotificationScheduler;

public class NotifyReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        NotificationScheduler scheduler = new NotificationScheduler();
        scheduler.notificationData = Tools.fromJson(intent.getStringExtra("k_model"), NotificationData.class);
        // A missing or unparsable extra yields null, which skips the reset, but deliver is still
        // called with the null model.
        if (scheduler.notificationData != null) {
            scheduler.notificationData.interval = 0;
        }
        scheduler.deliver(context);
    }
}
