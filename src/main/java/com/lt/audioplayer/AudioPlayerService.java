/*
 * Runs audio playback as an Android foreground service and keeps a notification posted while it
 * runs. The constructor builds a MediaController that holds the MediaPlayer and a back-reference
 * to the service, with one PlayerListener taking the prepared, error and completion events. Each
 * start command reads the media path and texts from intent extras, loads that source into the
 * player and reposts the notification through startForeground. A broadcast that the service
 * registers for itself can stop it, and onDestroy then unregisters that receiver and releases the
 * player.
 */
package com.lt.audioplayer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.core.app.NotificationCompat;

import com.lt.plugin.Tools;

import java.io.File;

import net.hangdeng.h5.R;

public class AudioPlayerService extends Service {
    public BroadcastReceiver receiver;
    public MediaController mediaController;

    public AudioPlayerService() {
        super();
        // The player and its listeners are set up here, before onCreate, so the controller is
        // usable from the first bind or start command.
        mediaController = new MediaController();
        mediaController.service = this;
        mediaController.player = new MediaPlayer();
        final MediaController.PlayerListener listener = new MediaController.PlayerListener();
        mediaController.player.setOnPreparedListener(listener);
        mediaController.player.setOnErrorListener(listener);
        mediaController.player.setOnCompletionListener(listener);
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Every client gets the same controller instance, which shares the service's single
        // player.
        return mediaController;
    }

    @Override
    public final void onDestroy() {
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }

        // release player
        if (mediaController != null) {
            if (mediaController.player.isPlaying()) {
                mediaController.player.stop();
            }
            mediaController.player.release();
            mediaController.player = null;
            mediaController.service = null;
            // Clearing the fields here lets the null check above skip this block if onDestroy runs
            // again.
            mediaController = null;
        }
        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        final int result = super.onStartCommand(intent, flags, startId);
        // Only the first start command registers the receiver, so repeated starts never register
        // duplicates.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public final void onReceive(final Context context, final Intent intent) {
                    // Only the exact extra value "1" stops the service; a missing or different
                    // value is ignored.
                    if (intent != null && "1".equals(intent.getStringExtra("k_act"))) {
                        stopSelf();
                    }
                }
            };
            Tools.registerReceiver(this, receiver, "k_AudioPlayer_Action");
        }

        boolean clickToRemove = false;
        String tip = null;
        if (intent != null) {
            tip = intent.getStringExtra("k_Message");
            final String path = intent.getStringExtra("k_MediaPath");
            if (!TextUtils.isEmpty(path)) {
                // This flag is read only when a path is given; otherwise a tap on the notification
                // just opens the app.
                clickToRemove = intent.getBooleanExtra("k_ClickToRemoveNotification", false);

                // play the requested media: http(s)/file URL, "fs://" path or asset name
                if (mediaController.service != null && !TextUtils.isEmpty(path)) {
                    // Stopping and resetting puts the player back in the idle state, where
                    // setDataSource is allowed whatever the previous source was doing.
                    if (mediaController.player.isPlaying()) {
                        mediaController.player.stop();
                    }
                    mediaController.player.reset();
                    try {
                        if (!URLUtil.isHttpUrl(path) && !URLUtil.isHttpsUrl(path)
                                && !URLUtil.isFileUrl(path)) {
                            if (path.startsWith("fs://")) {
                                File file = Tools.findFile(mediaController.service, path);
                                // If no file is found the player stays idle and the notification
                                // is still posted.
                                if (file != null) {
                                    mediaController.player.setDataSource(file.toString());
                                    mediaController.player.prepareAsync();
                                }
                            } else {
                                try (AssetFileDescriptor descriptor = mediaController.service.getAssets().openFd(path)) {
                                    // Passing the offset and length plays only the asset's slice
                                    // of the descriptor's file.
                                    mediaController.player.setDataSource(descriptor.getFileDescriptor(),
                                            descriptor.getStartOffset(), descriptor.getLength());
                                }
                                mediaController.player.prepareAsync();
                            }
                        } else {
                            mediaController.player.setDataSource(mediaController.service, Uri.parse(path));
                            mediaController.player.prepareAsync();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }


        // Notification channels exist only from API 26, so older versions skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {// 26
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(AdaptationUtils.getChannel());
        }

        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // These extras carry the action, key and value that the receiver above matches.
        if (launchIntent != null && clickToRemove) {
            launchIntent.putExtra("k_LaunchedBroadCast_Action", "k_AudioPlayer_Action");
            launchIntent.putExtra("k_LaunchedBroadCast_Key", "k_act");
            launchIntent.putExtra("k_LaunchedBroadCast_Value", "1");
        }

        // builder
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "Notify");

        // FLAG_CANCEL_CURRENT replaces any earlier pending intent, so the extras set in this
        // command are the ones delivered.
        builder.setContentIntent(PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        builder.setPriority(Notification.PRIORITY_LOW);
        builder.setAutoCancel(true);
        builder.setOngoing(true);
        builder.setSmallIcon(R.drawable.ic_notify_sm);
        if (!TextUtils.isEmpty(tip)) {
            NotificationCompat.BigTextStyle notificationStyle = new NotificationCompat.BigTextStyle();
            notificationStyle.setBigContentTitle(tip);
            builder.setStyle(notificationStyle);
            builder.setContentText(tip);
        }

        final int NOTIFICATION_ID = 1;
        // The fixed id means each start command replaces the one notification instead of adding
        // another.
        startForeground(NOTIFICATION_ID, builder.build());

        return result;
    }
}
