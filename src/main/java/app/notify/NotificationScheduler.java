/*
 * Delivers the local notification described by notificationData, either later through an alarm or
 * at once. A positive interval schedules an RTC wakeup alarm that, interval seconds from now,
 * broadcasts the data serialized to JSON to the receiver class, and records the alarm's request
 * code in a shared static list. Otherwise the notification is posted immediately, and its request
 * code is dropped from that list if present. Callers must set notificationData before calling
 * deliver; a null value makes it do nothing.
 */
package app.notify;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.lt.plugin.Tools;
import com.lt.plugin.notification.NotifyReceiver;

import java.util.ArrayList;

import net.hangdeng.h5.R;
import model.NotificationData;

public final class NotificationScheduler {
    public static int requestCodeCounter = (int) System.currentTimeMillis();
    /**
     * Holds the boxed request codes of alarms set by this process.
     */
    public static final ArrayList scheduledRequestCodes = new ArrayList();
    public NotificationData notificationData;

    public final void deliver(final Context context) {
        final NotificationData notificationData = this.notificationData;
        if (notificationData == null) return;
        if (notificationData.interval > 0) {
            final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager == null) return;
            // Each alarm gets a new request code. Extras are ignored when PendingIntents are
            // matched, so identical intents would otherwise collide. The counter starts from the
            // clock in each process, so an earlier process's pending alarms keep their codes.
            notificationData.__requestCode = requestCodeCounter++;
            scheduledRequestCodes.add(notificationData.__requestCode);
            final Intent intent = new Intent(context.getApplicationContext(), NotifyReceiver.class);
            intent.putExtra("k_model", Tools.toJson(notificationData));
            final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationData.__requestCode, intent, PendingIntent.FLAG_IMMUTABLE);
            final long millis = System.currentTimeMillis();
            // The interval is in seconds; for example, 60 fires the alarm 60,000 ms after the
            // current wall-clock time.
            alarmManager.set(AlarmManager.RTC_WAKEUP, millis + (long) notificationData.interval * 1000, pendingIntent);
        } else {
            if (scheduledRequestCodes.contains(notificationData.__requestCode)) {
                // The cast to Integer selects remove(Object); passing an int would call
                // remove(int) and remove by index instead.
                scheduledRequestCodes.remove((Integer) notificationData.__requestCode);
            }

            final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager == null) return;

            // Channels exist only from API 26, and the builder below posts to this "default"
            // channel id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("default", context.getString(R.string.pn_notify_local), NotificationManager.IMPORTANCE_DEFAULT);
                channel.setShowBadge(true);
                notificationManager.createNotificationChannel(channel);
            }
            Intent clickIntent;
            // A URL with openUrlInApp false opens externally through ACTION_VIEW; otherwise the
            // app's launch intent is used, carrying the URL as data when one is set.
            if (!TextUtils.isEmpty(notificationData.url) && !notificationData.openUrlInApp) {
                clickIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(notificationData.url)); //跳转外部浏览器
            } else {
                clickIntent = Tools.getLaunchIntent(context, TextUtils.isEmpty(notificationData.url) ? null : Uri.parse(notificationData.url));
            }
            final PendingIntent activity = PendingIntent.getActivity(context, 0,
                    clickIntent
                    , PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "default");
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
            notificationBuilder.setContentTitle(notificationData.title);
            notificationBuilder.setContentText(notificationData.content);
            notificationBuilder.setContentIntent(activity);
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            notificationBuilder.setAutoCancel(true);
            final Notification notification = notificationBuilder.build();
            if (notificationData.badge > 0) { //设置未读数目
                notification.number = notificationData.badge;
            }
            // The id is the clock modulo 10,000,000, so notifications posted in different
            // milliseconds usually get distinct ids and don't replace each other; for example,
            // 12,345,678,901 ms gives id 5,678,901.
            final int id = (int) (System.currentTimeMillis() % 10000000);

            NotificationManagerCompat.from(context).notify(id, notification);
        }
    }
}
