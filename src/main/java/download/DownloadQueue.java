package download;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Runs the requests handed to it one after another on its own thread.
 */
public final class DownloadQueue {
    public final Handler handler;

    public DownloadQueue() {
        HandlerThread thread = new HandlerThread("download");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * Attaches the listener that hears the request's steps.
     */
    public void add(DownloadRequest request, DownloadListener listener) {
        request.listener = listener;
    }
}
