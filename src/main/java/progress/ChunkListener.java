package progress;

import java.util.HashMap;

import download.ChunkProgress;
import download.DownloadRequest;
import notification.DownloadManager;
import request.TransferRequest;
import result.TransferResponse;

/**
 * Measures the speed of each task and hands its start and end to the download manager.
 */
public class ChunkListener {
    public DownloadManager downloadManager;

    public ChunkListener(DownloadManager downloadManager) {
        this.downloadManager = downloadManager;
    }

    public void onTaskStart(DownloadRequest request, TransferRequest info, TransferManager.TaskState state) {
        if (downloadManager != null) {
            downloadManager.onTaskStart(request, info);
        }
    }

    /**
     * The task ended, completed or not; state is null when none was kept for it.
     */
    public void onChunkError(DownloadRequest request, TransferResponse response, Exception e, TransferManager.TaskState state) {
        if (state != null) {
            ((SpeedState) state).totalSpeed.finish();
        }
        if (downloadManager != null) {
            downloadManager.onTaskEnd(request, response, e, state);
        }
    }

    public static final class SpeedState extends TransferManager.TaskState {
        public final HashMap<Integer, ChunkProgress> chunkSpeeds = new HashMap<>();
        public final ChunkProgress totalSpeed = new ChunkProgress();

        public SpeedState(TransferRequest info, boolean resumed) {
            super(info, resumed);
            chunkSpeeds.put(0, new ChunkProgress());
        }
    }
}
