/*
 * Receives push SDK callbacks in a service and passes them on to the plugin's script listener.
 * Pass-through messages are forwarded as JSON with messageId and payload, and when the payload
 * parses as a JSON object it can also start audio playback through AudioPlayerService, post a
 * local notification, or open a URL after a delay. Arrived notification messages are forwarded in
 * the same shape, and the client id from the SDK is kept in a static field that GtPush.getClientid
 * polls. Forwarding needs GtPush.instance; without it the event is not sent, but sound and
 * notification handling still run.
 */
package com.lt.plugin.gtpush;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.lt.audioplayer.AudioPlayerService;
import com.lt.plugin.Tools;
import com.lt.plugin.ResultSender;

import org.json.JSONObject;

public class PushIntentService extends GTIntentService {
    /**
     * Static so GtPush can read it; null until the SDK reports an id, and overwritten on each
     * report.
     */
    public static String clientId;

    /**
     * Main-looper handler used only to delay opening a URL.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Incremented before each notify, so the first notification posted by a service instance gets
     * id 1.
     */
    public int notificationId = 0;

    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {
        Log.d("intentSer", "[PushIntentService] 接收到推送下来的消息 messageId: " + gtTransmitMessage.getMessageId());

        String content = "";
        try {
            JSONObject data = new JSONObject();
            data.put("messageId", gtTransmitMessage.getMessageId());
            // A null payload is treated as empty; the bytes are decoded with the platform default
            // charset.
            content = gtTransmitMessage.getPayload() == null ? "" : new String(gtTransmitMessage.getPayload());
            data.put("payload", content);

            if (GtPush.instance != null) {
                // Uses code 0 and the same listener that setListener stored.
                ResultSender.send(0, data.toString(), GtPush.instance.listener, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only a non-empty payload is parsed; one that is not a JSON object throws in the
        // constructor and is just logged, after the listener has already received it.
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject msg = new JSONObject(content);
                // Sound starts before the notification; each reads its own keys from the same
                // object.
                playSound(msg);
                showNotification(context, msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void playSound(JSONObject msg) {
        if (msg.has("sound")) {
            final String sound = msg.optString("sound");
            if (!TextUtils.isEmpty(sound)) {
                Log.d("YM", sound);
                Intent it = new Intent(this, AudioPlayerService.class);
                it.putExtra("k_MediaPath", sound);
                it.putExtra("k_Message", msg.optString("message"));
                it.putExtra("k_ClickToRemoveNotification", true);

                // From Android 8 a service must be started with startForegroundService, which
                // requires the started service to call startForeground soon after.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(it);
                } else {
                    startService(it);
                }
            }
        }
    }

    public final void showNotification(Context appContext, JSONObject msg) {
        // Three cases: notify true posts a notification, notify present but false does nothing,
        // and notify absent opens url when one is given.
        if (msg.has("notify")) {
            boolean isNotifyEnabled = msg.optBoolean("notify", false);
            if (isNotifyEnabled) {
                final NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(NOTIFICATION_SERVICE);
                if (notificationManager == null) return;

                String title = msg.optString("title");
                String message = msg.optString("content");
                Intent intent = null;
                int icon = 0;
                try {
                    // Without a launch intent the method returns before posting anything.
                    intent = Tools.getLaunchIntent(appContext, null);
                    if (intent == null) return;

                    String url = msg.optString("url");
                    if (!TextUtils.isEmpty(url)) {
                        intent.setData(Uri.parse(url));
                    }

                    final PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
                    icon = packageInfo.applicationInfo.icon;
                    // An empty title falls back to the app label: the localized resource when
                    // labelRes is set, otherwise the non-localized label.
                    if (TextUtils.isEmpty(title)) {
                        if (packageInfo.applicationInfo.labelRes > 0) {
                            title = appContext.getResources().getString(packageInfo.applicationInfo.labelRes);
                        } else {
                            title = packageInfo.applicationInfo.nonLocalizedLabel.toString();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Requested on every notification; an existing channel with the same id is
                    // kept, not duplicated.
                    notificationManager.createNotificationChannel(new NotificationChannel("com.ym.app", "Push", NotificationManager.IMPORTANCE_DEFAULT));
                }

                final NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext.getApplicationContext(), "com.ym.app");
                builder.setContentTitle(title);
                builder.setContentText(message == null ? "" : message);
                builder.setSmallIcon(icon);
                builder.setWhen(System.currentTimeMillis());

                builder.setAutoCancel(true);
                builder.setPriority(3);

                builder.setContentIntent(PendingIntent.getActivity(appContext, 0, intent, PendingIntent.FLAG_IMMUTABLE));

                // Ids grow with each post, so notifications from one service instance do not
                // replace one another.
                notificationManager.notify(++notificationId, builder.build());
            }
        } else {
            String url = msg.optString("url");
            if (!TextUtils.isEmpty(url)) {
                // Opens the url one second later on the main thread through UrlOpener.
                handler.postDelayed(new UrlOpener(appContext, url), 1000);
            }
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage message) {
        // Clicks on SDK-shown notifications pass a null uri to openUrl, ignoring the message
        // content.
        Tools.openUrl(context, null, null);
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage message) {
        try {
            JSONObject data = new JSONObject();
            data.put("messageId", message.getMessageId());
            // Here payload is the notification's content text, not the byte payload used for
            // pass-through messages.
            data.put("payload", message.getContent());

            if (GtPush.instance != null) {
                ResultSender.send(0, data.toString(), GtPush.instance.listener, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        Log.d("YM-GeTui", "ClientId:" + clientId);
        // Stored for GtPush.getClientid, which prefers this value over asking the SDK.
        PushIntentService.clientId = clientId;
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
    }

    @Override
    public void onReceiveDeviceToken(Context context, String deviceToken) {
        Log.d("YM-GeTui", "DeviceToken:" + deviceToken);
    }
}
