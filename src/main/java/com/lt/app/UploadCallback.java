package com.lt.app;

import app.bridge.UploadTask;

import futures.ResultListener;

import java.io.File;

/**
 * The end of a page request (UploadTask): closes its indicators, removes the cached upload file and
 * answers {"a":1,"b":body} or {"a":2,"b":error}. kind 1 is the only kind.
 */
public final class UploadCallback implements ResultListener {
    public final UploadTask task;
    public final int kind;
    public final File cache;

    public UploadCallback(UploadTask task, int kind, File cache) {
        this.task = task;
        this.kind = kind;
        this.cache = cache;
    }

    @Override
    public void onComplete(Exception e, Object result) {
        if (task.progressDialog != null) {
            task.progressDialog.dismiss();
            task.progressDialog = null;
        }
        if (task.progressPopup != null) {
            task.progressPopup.dismiss();
            task.progressPopup = null;
        }
        if (cache != null) {
            cache.delete();
        }
        if (e != null) {
            task.sendError(String.valueOf(e.getMessage()));
        } else {
            task.sendSuccess((String) result);
        }
    }
}
