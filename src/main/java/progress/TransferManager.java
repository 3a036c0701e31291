package progress;

import java.util.HashMap;

import download.DownloadRequest;
import request.TransferRequest;

/**
 * Keeps one TaskState per running request, keyed by request.key(). With a chunk listener set, the
 * states are ChunkListener.SpeedStates and the listener hears each task's start and end.
 */
public class TransferManager {
    public TransferEvents transferListener;
    public ChunkListener chunkListener;
    public final StateMap taskStates = new StateMap();

    /**
     * Starts the state of a task; stopped means it resumes after an earlier stop, so the bytes
     * already on disk count as done.
     */
    public void setStopped(DownloadRequest request, TransferRequest info, boolean stopped) {
        TaskState state = chunkListener != null ? new ChunkListener.SpeedState(info, stopped) : new TaskState(info, stopped);
        taskStates.put(request.key(), state);
        if (chunkListener != null) {
            chunkListener.onTaskStart(request, info, state);
        }
    }

    public void release() {
        taskStates.clear();
    }

    public static class TaskState {
        public final TransferRequest chunks;
        /** Bytes on disk per chunk. */
        public final HashMap<Integer, Long> chunkBytes = new HashMap<>();
        public long bytesDone;

        public TaskState(TransferRequest info, boolean resumed) {
            chunks = info;
            bytesDone = resumed ? info.offset : 0;
            chunkBytes.put(0, bytesDone);
        }
    }

    public static final class StateMap {
        public final HashMap<Object, TaskState> states = new HashMap<>();

        public synchronized TaskState find(DownloadRequest request, Object key) {
            return states.get(key);
        }

        public synchronized TaskState remove(DownloadRequest request, Object key) {
            return states.remove(key);
        }

        public synchronized void put(Object key, TaskState state) {
            states.put(key, state);
        }

        public synchronized void clear() {
            states.clear();
        }
    }
}
