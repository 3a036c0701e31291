/*
 * Translates download callbacks into updates on a shared TransferManager. Start and stop set the
 * manager's stopped flag for a request. Progress adds bytes to the task state found by the request
 * key. Pause closes a chunk's speed tracker and marks the chunk done, and an error removes the
 * state and hands it to the chunk listener. When a chunk listener with a download manager is set,
 * each progress step also refreshes the notification and sends JSON to the page callback
 * registered for the request key.
 */
package transfer;

import com.lt.plugin.ResultSender;
import com.lt.plugin.Tools;

import java.util.List;
import java.util.Map;

import download.ChunkProgress;
import download.DownloadListener;
import download.DownloadRequest;
import notification.DownloadManager;
import progress.ChunkListener;
import progress.TransferEvents;
import progress.TransferManager;
import request.TransferRequest;
import result.TransferException;
import result.TransferResponse;

public abstract class AbstractTransferListener implements DownloadListener, TransferEvents {
    public final TransferManager manager;

    public AbstractTransferListener(TransferManager manager) {
        this.manager = manager;
        // Overwrites any listener already on the manager; the else branch in onPause relies on
        // this field being non-null once any listener has been built.
        manager.transferListener = this;
    }

    @Override
    public final void onStart(DownloadRequest request, TransferRequest tr, TransferException se) {
        manager.setStopped(request, tr, false);
    }

    /**
     * Header callbacks are ignored, and final keeps subclasses from adding handling here or in the
     * other empty overrides.
     */
    @Override
    public final void onHeader(DownloadRequest request, int taskId, long startChunkBytes) {

    }

    @Override
    public final void onStop(DownloadRequest request, TransferRequest tr) {
        manager.setStopped(request, tr, true);
    }

    @Override
    public final void onProgress(DownloadRequest request, int taskId, long progress) {
        TransferManager manager = this.manager;
        // A null result (no state for this request key) skips all bookkeeping, so progress for an
        // unknown or already removed task is dropped.
        TransferManager.TaskState state = manager.taskStates.find(request, request.key());
        if (state != null) {
            // Keeps a running per-chunk total, e.g. task 2 at 1000 bytes receiving 500 becomes
            // 1500, while bytesDone sums across all chunks.
            long total = state.chunkBytes.get(taskId) + progress;
            state.chunkBytes.put(taskId, total);
            state.bytesDone += progress;
            ChunkListener listener = manager.chunkListener;
            if (listener != null) {
                // With a chunk listener present, the task state is expected to be a SpeedState;
                // any other subtype throws ClassCastException here.
                ChunkListener.SpeedState speedState = (ChunkListener.SpeedState) state;
                speedState.chunkSpeeds.get(taskId).add(progress);
                speedState.totalSpeed.add(progress);
                if (listener.downloadManager != null) {
                    DownloadManager dm = listener.downloadManager;
                    long bytesDone = state.bytesDone;
                    ChunkProgress totalSpeed = speedState.totalSpeed;
                    //更新通知栏进度，并把进度发送给页面回调
                    synchronized (dm) {
                        dm.builder.setContentText(totalSpeed.speedText());
                        // The bar runs from 0 to dm.totalSize, and bytesDone is narrowed to int
                        // for it.
                        dm.builder.setProgress(dm.totalSize, (int) bytesDone, false);
                        dm.notificationManager.notify(request.id, dm.builder.build());
                        // eventData is one shared map reused on every update, so it is cleared
                        // first and then refilled under the dm lock to keep concurrent chunks from
                        // mixing values.
                        dm.eventData.clear();
                        dm.eventData.put("a", 0);
                        dm.eventData.put("t", dm.totalSize);
                        dm.eventData.put("d", bytesDone);
                        ResultSender.send(0, Tools.toJson(dm.eventData), dm.listeners.get(request.key()), true);
                    }
                    return;
                }
            }
        }
    }

    @Override
    public final void release() {
        this.manager.release();
    }

    @Override
    public final void onResponseHeaders(DownloadRequest request, Map<String, List<String>> headers) {
    }

    @Override
    public final void onRetry(DownloadRequest request, int taskId, Map<String, List<String>> headers) {
    }

    /**
     * 请求出错
     *
     * @param request  请求
     * @param response 响应体
     * @param e        异常
     */
    @Override
    public final void onError(DownloadRequest request, TransferResponse response, Exception e) {
        TransferManager manager = this.manager;
        // Locking the manager makes the removal and the error callback one step, so a second error
        // for the same request finds no state.
        synchronized (manager) {
            TransferManager.TaskState state = manager.taskStates.remove(request, request.key());
            ChunkListener listener = manager.chunkListener;
            if (listener == null) {
                return;
            }
            // state may be null here when nothing was stored for the key or an earlier error
            // already removed it.
            listener.onChunkError(request, response, e, state);
        }
    }

    @Override
    public final void onPause(DownloadRequest request, int taskId, long chunkBytes) {
        TransferManager manager = this.manager;
        TransferManager.TaskState state = manager.taskStates.find(request, request.key());
        if (state != null) {
            ChunkListener listener = manager.chunkListener;
            if (listener != null) {
                ChunkListener.SpeedState speedState = (ChunkListener.SpeedState) state;
                // The chunk's speed sampler is finished on every pause that has a state and a
                // chunk listener, whether or not the chunk is then marked done.
                speedState.chunkSpeeds.get(taskId).finish();
                if (listener.downloadManager != null) {
                    // With a chunk listener, a chunk is marked done only when a download manager
                    // is attached; without one it is marked done as long as the manager has a
                    // transfer listener.
                    state.chunks.markChunkDone(taskId);
                    return;
                }
            } else if (manager.transferListener != null) {
                state.chunks.markChunkDone(taskId);
            }
        }
    }
}
