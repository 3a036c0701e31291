/*
 * A two-stage runnable: action 0 posts a copy of itself with action 1 to the main looper 2.5 s
 * later, and any other action loads the configuration. Posting action 0 therefore defers the load
 * by at least 2.5 s.
 */
package com.lt.app;

import android.os.Handler;
import android.os.Looper;

/** 启动时配置下载延迟执行任务 */
public final class DelayedLoadTask implements Runnable {
    public final int action;
    public final App app;
    public final App.ConfigLoadCallback loadCallback;

    public DelayedLoadTask(App app, App.ConfigLoadCallback loadCallback, int action) {
        this.action = action;
        this.app = app;
        this.loadCallback = loadCallback;
    }

    public void run() {
        int action = this.action;
        App.ConfigLoadCallback callback = this.loadCallback;
        App app = this.app;
        switch (action) {
            case 0:
                // 延迟 2.5 秒后再加载配置
                new Handler(Looper.getMainLooper()).postDelayed(new DelayedLoadTask(app, callback, 1), 2500L);
                break;
            default:
                app.loadConfig(callback, true, false);
                break;
        }
    }
}
