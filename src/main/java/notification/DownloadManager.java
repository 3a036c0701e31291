/*
 * Turns download task starts and ends into one notification per request and a final answer to the
 * page. The constructor installs a ChunkListener built on this object in a new TransferManager,
 * and that listener forwards each task's start and end to onTaskStart and onTaskEnd. init must run
 * before either, since both use notificationManager and builder. All tasks share one builder, and
 * both methods are synchronized on this object, so a notification is built from one task's
 * settings at a time.
 */
package notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.lt.plugin.EventListener;
import com.lt.plugin.ResultSender;
import com.lt.plugin.Tools;
import com.lt.plugin.ValueCallback2;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import download.DownloadRequest;
import net.hangdeng.h5.R;
import progress.ChunkListener;
import progress.TransferManager;
import request.TransferRequest;
import result.TransferResponse;
import transfer.ResumeTransferListener;

/**
 * Shows the progress of Fs downloads in a notification (id = request.id) and answers the page:
 * {"a":0,"t":total,"d":done} while running (keep), {"a":1,...} when done, code 1 with the
 * message on failure. Listeners and the auto-open callbacks are keyed by request.key().
 */
public final class DownloadManager extends ResumeTransferListener {
    public static final String CHANNEL_ID = "download";

    public final Context context;
    public NotificationManager notificationManager;
    public NotificationCompat.Builder builder;
    /**
     * Total of the latest started task, narrowed to int; 0 or less makes the bar indeterminate.
     */
    public int totalSize;
    public final Map<String, Object> eventData = new HashMap<>();
    /**
     * Entries are removed in onTaskEnd, so each page listener and auto-open callback is taken at
     * most once.
     */
    public final Map<String, EventListener> listeners = new ConcurrentHashMap<>();
    public final Map<String, ValueCallback2<Boolean>> callbacks = new ConcurrentHashMap<>();

    public DownloadManager(Context context) {
        super(new TransferManager());
        // Only the application context is kept, so this object holds no activity.
        this.context = context.getApplicationContext();
        manager.chunkListener = new ChunkListener(this);
    }

    public void init() {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from Android O; low importance keeps the progress notification silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.down), NotificationManager.IMPORTANCE_LOW));
        }
        builder = new NotificationCompat.Builder(context, CHANNEL_ID).setOnlyAlertOnce(true);
    }

    public synchronized void onTaskStart(DownloadRequest request, TransferRequest info) {
        totalSize = (int) info.totalLength;
        // Setting progress from info.offset means the bar starts at that value, not at zero.
        builder.setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(new File(request.fileUri.getPath()).getName())
                .setContentText(context.getString(R.string.downloading))
                .setOngoing(true)
                .setProgress(totalSize, (int) info.offset, totalSize <= 0);
        // Posting under request.id replaces this request's earlier notification rather than adding
        // one.
        notificationManager.notify(request.id, builder.build());
    }

    /**
     * The last step of a task: the notification shows the outcome, the page gets its last answer
     * and, when asked, a completed file is opened on the main thread.
     */
    public synchronized void onTaskEnd(DownloadRequest request, TransferResponse response, Exception e, TransferManager.TaskState state) {
        boolean completed = response == TransferResponse.COMPLETED;
        EventListener listener = listeners.remove(request.key());
        final ValueCallback2<Boolean> callback = callbacks.remove(request.key());
        builder.setSmallIcon(completed ? android.R.drawable.stat_sys_download_done : android.R.drawable.stat_notify_error)
                .setContentTitle(new File(request.fileUri.getPath()).getName())
                .setContentText(context.getString(completed ? R.string.done : R.string.down_file_fail))
                .setOngoing(false)
                .setProgress(0, 0, false);
        notificationManager.notify(request.id, builder.build());
        if (completed) {
            Map<String, Object> data = new HashMap<>();
            data.put("a", 1);
            // Without a kept state the page gets t -1 and d 0.
            data.put("t", state != null ? state.chunks.totalLength : -1);
            data.put("d", state != null ? state.bytesDone : 0);
            ResultSender.send(0, Tools.toJson(data), listener, false);
        } else {
            // A failure without an exception sends code 1 with a null message.
            ResultSender.send(1, e != null ? e.getMessage() : null, listener, false);
        }
        if (callback != null) {
            // The auto-open callback runs on the main thread after the page has had its answer.
            ContextCompat.getMainExecutor(context).execute(() -> callback.onValue(completed));
        }
    }
}
