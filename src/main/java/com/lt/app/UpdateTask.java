package com.lt.app;

import android.app.Activity;

import webview.UpdateChecker;

/** After a config download: asks the maker's server for a newer version over the current page. */
public final class UpdateTask implements Runnable {
    public final App app;

    public UpdateTask(App app) {
        this.app = app;
    }

    @Override
    public void run() {
        Activity activity = app.lifecycleCallbacks.currentActivity;
        if (activity != null && !activity.isFinishing()) {
            UpdateChecker.check(activity);
        }
    }
}
