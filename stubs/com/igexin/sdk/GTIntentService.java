// Stand-in for the Getui push SDK's com.igexin.sdk.GTIntentService (not served). The SDK hands what
// the push service sends to the app's subclass by starting it with an intent: its action names the
// callback and its extra "data" carries the message. The push service cannot be reached from here,
// so nothing arrives by itself; a test may play the service by starting the subclass this way.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service {

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage message);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage message);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage message);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage message);

    public abstract void onReceiveClientId(Context context, String clientId);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveDeviceToken(Context context, String deviceToken);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        if (action != null) {
            switch (action) {
                case "pid":
                    onReceiveServicePid(this, intent.getIntExtra("data", 0));
                    break;
                case "clientId":
                    // The SDK keeps the issued id, so PushManager.getClientid answers it from now on.
                    String clientId = intent.getStringExtra("data");
                    PushManager.getInstance().clientId = clientId;
                    onReceiveClientId(this, clientId);
                    break;
                case "online":
                    onReceiveOnlineState(this, intent.getBooleanExtra("data", false));
                    break;
                case "deviceToken":
                    onReceiveDeviceToken(this, intent.getStringExtra("data"));
                    break;
                case "message":
                    onReceiveMessageData(this, (GTTransmitMessage) intent.getSerializableExtra("data"));
                    break;
                case "arrived":
                    onNotificationMessageArrived(this, (GTNotificationMessage) intent.getSerializableExtra("data"));
                    break;
                case "clicked":
                    onNotificationMessageClicked(this, (GTNotificationMessage) intent.getSerializableExtra("data"));
                    break;
                case "command":
                    onReceiveCommandResult(this, (GTCmdMessage) intent.getSerializableExtra("data"));
                    break;
            }
        }
        // Like an IntentService, it stops once the delivered work is done.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Not bound: the SDK only starts it.
        return null;
    }
}
