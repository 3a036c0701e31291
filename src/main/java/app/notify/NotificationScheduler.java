package app.notify;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.text.TextUtils;

import b0.n_2;
import b0.r_2;

import com.lt.plugin.Tools;
import com.lt.plugin.notification.NotifyReceiver;
import com.xiaomi.push.a0_2;
import com.xiaomi.push.b0_2;

import java.util.ArrayList;

import net.hangdeng.h5.R;
import r7.NotificationData;

public final class NotificationScheduler {
    public static int requestCodeCounter;
    public static final ArrayList scheduledRequestCodes = new ArrayList();
    public NotificationData notificationData;

    /**
     * A positive interval schedules a broadcast to NotifyReceiver. Zero or a negative interval
     * posts the notification now.
     */
    public final void deliver(final Context context) {
        final NotificationData notificationData = this.notificationData;
        if (notificationData == null) return;
        if (notificationData.interval > 0) {
            final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager == null) return;
            // Each alarm gets a new request code. Extras are ignored when PendingIntents are
            // matched, so identical intents would otherwise collide. The counter starts at 0 in
            // each process.
            notificationData.__requestCode = requestCodeCounter++;
            scheduledRequestCodes.add(notificationData.__requestCode);
            final Intent intent = new Intent(context.getApplicationContext(), NotifyReceiver.class);
            // The receiver gets only this serialized copy of the data.
            intent.putExtra("k_model", Tools.serialize(notificationData));
            final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationData.__requestCode, intent, PendingIntent.FLAG_IMMUTABLE);
            final long millis = System.currentTimeMillis();
            // The interval is in seconds, so 30 fires at now + 30000 ms. Casting to long first
            // keeps large intervals from overflowing int.
            alarmManager.set(AlarmManager.RTC_WAKEUP, millis + (long) notificationData.interval * 1000, pendingIntent);
        } else {
            if (scheduledRequestCodes.contains(notificationData.__requestCode)) {
                // The cast selects remove(Object). An int argument would remove by index.
                scheduledRequestCodes.remove((Integer) notificationData.__requestCode);
            }

            final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager == null) return;

            // Notification channels exist only from API 26.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = b0_2.ˆ(context.getString(R.string.pn_notify_local));
                a0_2.ʽʽ(channel);
                notificationManager.createNotificationChannel(channel);
            }
            Intent clickIntent;
            // The external browser is used only when a URL is set and openUrlInApp is false.
            // Otherwise the app launches, with the URL as data if present.
            if (!TextUtils.isEmpty(notificationData.url) && !notificationData.openUrlInApp) {
                clickIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(notificationData.url)); //跳转外部浏览器
            } else {
                clickIntent = Tools.createLaunchIntent(context, TextUtils.isEmpty(notificationData.url) ? null : Uri.parse(notificationData.url));
            }
            // Every notification uses request code 0. FLAG_UPDATE_CURRENT replaces the extras of a
            // matching existing PendingIntent instead of creating a new one.
            final PendingIntent activity = PendingIntent.getActivity(context, 0,
                    clickIntent
                    , PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            final n_2 notificationBuilder = new n_2(context, "default");
            notificationBuilder.ᐧ.icon = R.mipmap.ic_launcher;
            notificationBuilder.ʿ = n_2.ʼ(notificationData.title);
            notificationBuilder.ˆ = n_2.ʼ(notificationData.content);
            notificationBuilder.ˈ = activity;
            notificationBuilder.ˉ = 1;
            notificationBuilder.ʿ(16, true);
            final Notification notification = notificationBuilder.ʻ();
            // The badge number is set only when positive.
            if (notificationData.badge > 0) { //设置未读数目
                notification.number = notificationData.badge;
            }
            // The id ranges from 0 to 9,999,999; 1700000123456 ms gives 123456. Ids repeat about
            // every 2.8 hours, and a repeat replaces the earlier notification.
            final int id = (int) (System.currentTimeMillis() % 10000000);

            final r_2 notificationManagerCompat = new r_2(context);
            BaseBundle extras = notification.extras;
            // Notifications flagged for the side channel are handed to the side-channel handler instead
            if (extras != null && extras.getBoolean("android.support.useSideChannel")) {
                r_2.b_2 sideChannelTask = new r_2.b_2(context.getPackageName(), id, notification);
                synchronized (r_2.ˆ) {
                    if (r_2.ˈ == null) {
                        r_2.ˈ = new r_2.d_2(context.getApplicationContext());
                    }
                    r_2.ˈ.ʼ.obtainMessage(0, sideChannelTask).sendToTarget();
                }
                // In this branch the id is cancelled here instead of being posted.
                notificationManagerCompat.ʼ.cancel(null, id);
                return;
            }
            notificationManagerCompat.ʼ.notify(null, id, notification);
        }
    }
}
