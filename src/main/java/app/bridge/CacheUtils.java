/*
 * Runs cache clearing off the main thread. clearCache builds a main-looper Handler and a
 * one-thread executor, then runs CacheClearTask, which later calls DoneListener.onDone on the main
 * thread.
 */
package app.bridge;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class CacheUtils {

    public static void clearCache(DoneListener l) {
        Handler handler = new Handler(Looper.getMainLooper());
        ExecutorService es = Executors.newSingleThreadExecutor();
        es.execute(new CacheClearTask(l, handler));
        // the thread ends once the task has run
        es.shutdown();
    }

    public interface DoneListener {

        void onDone();
    }

}
