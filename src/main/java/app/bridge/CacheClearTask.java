/*
 * Background job that CacheUtils.clearCache runs on a worker thread. It deletes the app's internal
 * and external cache directories, then posts the listener's onDone to the given Handler.
 */
package app.bridge;

import android.content.Context;
import android.os.Handler;

import com.lt.app.App;
import com.lt.plugin.Tools;

public final class CacheClearTask implements Runnable {

    public final CacheUtils.DoneListener listener;
    public final Handler handler;

    public CacheClearTask(CacheUtils.DoneListener l, Handler h) {
        listener = l;
        handler = h;
    }

    @Override
    public void run() {
        Context context = App.instance;
        Tools.deleteFile(context.getCacheDir(), false);
        Tools.deleteFile(context.getExternalCacheDir(), false);
        Runnable r = new Runnable() {
            @Override
            public void run() {
                listener.onDone();
            }
        };
        // Posting delivers onDone on the handler's thread rather than the worker. CacheUtils
        // passes a main-looper Handler, so the listener runs on the main thread.
        handler.post(r);
    }
}
