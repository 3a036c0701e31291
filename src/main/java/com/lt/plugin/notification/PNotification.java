/*
 * Notification plugin backed by NotificationScheduler, NotificationManager, AlarmManager and
 * ShortcutBadger. notify parses the JSON params and, on Android 13 and later, requests
 * POST_NOTIFICATIONS before the shared static showNotification checks and delivers the model.
 * setBadge sets the launcher count, and on Xiaomi devices it also posts a notification that
 * carries the count, using notificationId and notificationManager as state shared across calls.
 * cancelAll drains the scheduler's static list of request codes and cancels each matching alarm.
 */
package com.lt.plugin.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.lt.plugin.INotification;
import com.lt.plugin.EventListener;
import com.lt.plugin.PluginContext;
import com.lt.plugin.PluginMarker;
import com.lt.plugin.ResultSender;
import com.lt.plugin.Tools;

import app.notify.DispatchCallback;
import app.notify.NotificationCallback;
import app.notify.NotificationScheduler;

import java.util.ArrayList;

import net.hangdeng.h5.R;

import me.leolin.shortcutbadger.ShortcutBadgeException;
import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONObject;

import model.NotificationData;

public class PNotification implements INotification, PluginMarker {

    /**
     * Id of the latest Xiaomi badge notification: each post first cancels this id and then
     * increments it, so 100000 is cancelled and 100001 is posted, and the next call cancels
     * 100001.
     */
    public int notificationId = 100000;
    /**
     * Looked up lazily on the first Xiaomi badge call and reused after that.
     */
    public NotificationManager notificationManager = null;

    /**
     * Reports code 1 with a message on the first failed check (notifications disabled, empty
     * title, empty content, bad url) and code 0 once the model has been handed to the scheduler.
     */
    public static void showNotification(final NotificationData notificationData, final PluginContext pluginContext, EventListener eventListener) {
        if (notificationData == null) return;
        if (!NotificationManagerCompat.from(pluginContext).areNotificationsEnabled()) {
            ResultSender.send(1, "notification not enabled", eventListener, false);
            return;
        }
        if (TextUtils.isEmpty(notificationData.title)) {
            ResultSender.send(1, "missing param title", eventListener, false);
            return;
        }
        if (TextUtils.isEmpty(notificationData.content)) {
            ResultSender.send(1, "missing param content", eventListener, false);
            return;
        }
        NotificationScheduler scheduler = new NotificationScheduler();
        // openUrlInApp defaults to true and gets the caller's value back only when a non-empty url
        // parses, so an empty url always leaves it true.
        final boolean openUrlInApp = notificationData.openUrlInApp;
        notificationData.openUrlInApp = true;
        if (!TextUtils.isEmpty(notificationData.url)) {
            try {
                Uri.parse(notificationData.url);
                notificationData.openUrlInApp = openUrlInApp;
            } catch (Exception e) {
                ResultSender.send(1, "invalid url", eventListener, false);
                return;
            }
        }
        scheduler.notificationData = notificationData;
        scheduler.deliver(pluginContext);
        // Success is reported as soon as deliver returns.
        ResultSender.send(0, null, eventListener, false);
    }

    public void notify(JSONObject params, PluginContext context, EventListener listener) {
        // The params object is turned back into a string so Tools.fromJson can map it onto
        // NotificationData.
        final NotificationData notificationData = Tools.fromJson(params.toString(), NotificationData.class);
        // From Android 13 on, posting needs the runtime permission; the outcome goes to a
        // NotificationCallback that holds this plugin, the model, the context and the listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.requestPermissions(new NotificationCallback(this, notificationData, context, listener), new String[]{"android.permission.POST_NOTIFICATIONS"});
        } else {
            showNotification(notificationData, context, listener);
        }
    }

    public void requestAuth(JSONObject params, PluginContext context, EventListener listener) {
        boolean enabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
        // The permission is requested only when notifications are off on Android 13 or later; in
        // every other case the current state goes straight back as a boolean.
        if (!enabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.requestPermissions(new DispatchCallback(0, listener), new String[]{"android.permission.POST_NOTIFICATIONS"});
        } else {
            ResultSender.sendBoolean(enabled, listener);
        }
    }

    public void getBadge(JSONObject params, PluginContext context, EventListener listener) {
        // Always answers "0"; no real badge count is read.
        ResultSender.send(0, "0", listener, false);
    }

    public void setBadge(JSONObject params, PluginContext context, EventListener listener) {
        // A missing "badge" defaults to 0, and any value of 0 or less clears the badge by applying
        // a count of 0.
        int value = params.optInt("badge", 0);
        if (value > 0) {
            try {
                ShortcutBadger.applyCountOrThrow(context, value);
            } catch (ShortcutBadgeException e) {
                if (Log.isLoggable("ShortcutBadger", Log.DEBUG)) {
                    Log.d("ShortcutBadger", "Unable to execute badge", e);
                }
            }
        } else {
            try {
                ShortcutBadger.applyCountOrThrow(context, 0);
            } catch (ShortcutBadgeException e) {
                if (Log.isLoggable("ShortcutBadger", Log.DEBUG)) {
                    Log.d("ShortcutBadger", "Unable to execute badge", e);
                }
            }
        }

        // Xiaomi launchers take the badge from a posted notification, so a notification is also
        // built there.
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            // Negative counts clamp to 0, so -3 only cancels the previous badge notification and
            // posts nothing.
            if (value <= 0) {
                value = 0;
            }
            if (notificationManager == null) {
                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            }
            if (notificationManager != null) {
                // Cancelling the previous id before posting keeps at most one badge notification
                // from this instance on screen.
                notificationManager.cancel(notificationId);
                if (value >= 1) {
                    // Holds the app label used as the title; any failure while reading it, such as
                    // a null nonLocalizedLabel, leaves it empty.
                    String packageName = "";
                    Intent intent = null;
                    int iconId = 0;
                    try {
                        // The launch intent becomes the tap target of the notification.
                        intent = Tools.getLaunchIntent(context, null);
                        PackageManager pm = context.getPackageManager();
                        PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
                        ApplicationInfo applicationInfo = info.applicationInfo;
                        iconId = applicationInfo.icon;
                        if (applicationInfo.labelRes > 0) {
                            packageName = context.getResources().getString(applicationInfo.labelRes);
                        } else {
                            packageName = applicationInfo.nonLocalizedLabel.toString();
                        }
                    } catch (Exception ignored) {
                        packageName = "";
                    }
                    notificationId++;
                    Notification.Builder builder = new Notification.Builder(context.getApplicationContext())
                            .setContentTitle(packageName)
                            .setContentText(context.getString(R.string.pn_notify, value))
                            .setSmallIcon(iconId)
                            .setLocalOnly(true)
                            .setShowWhen(false)
                            .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));

                    //在8.0机子上必须加上通道
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // From Android 8.0 on, a notification needs a channel, so the "default"
                        // channel is created before it is assigned.
                        NotificationChannel channel = new NotificationChannel("default", context.getString(R.string.pn_notify_local), NotificationManager.IMPORTANCE_DEFAULT);
                        notificationManager.createNotificationChannel(channel);
                        builder.setChannelId("default");
                        builder.setBadgeIconType(Notification.BADGE_ICON_SMALL);
                    }
                    Notification notification = builder.build();
                    if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
                        // Xiaomi keeps the badge count on a hidden field of the notification
                        try {
                            // The count is set through reflection on a vendor field; if that
                            // fails, the notification is still posted without it.
                            Object extraNotification = notification.getClass().getDeclaredField("extraNotification").get(notification);
                            extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class).invoke(extraNotification, value);
                        } catch (Exception e) {
                            if (Log.isLoggable("ShortcutBadger", Log.DEBUG)) {
                                Log.d("ShortcutBadger", "Unable to execute badge", e);
                            }
                        }
                    }
                    notificationManager.notify(notificationId, notification);
                }
            }
        }
    }

    /**
     * Only pending alarms are cancelled; notifications already shown stay. When no AlarmManager is
     * available, the code list is left untouched.
     */
    public void cancelAll(JSONObject params, PluginContext context, EventListener listener) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            Intent intent = new Intent(context.getApplicationContext(), NotifyReceiver.class);
            while (true) {
                // The scheduler's static list is shared and is emptied here, one head entry per
                // pass, until the size check returns.
                ArrayList<Integer> ids = NotificationScheduler.scheduledRequestCodes;
                if (ids.size() <= 0) {
                    return;
                }
                // AlarmManager matches an equal PendingIntent, so the request code and the
                // NotifyReceiver intent must be the ones the alarm was set with.
                alarmManager.cancel(PendingIntent.getBroadcast(context, ids.get(0), intent,
                        PendingIntent.FLAG_IMMUTABLE));
                ids.remove(0);
            }
        }
    }
}
