/*
 * Acts as the response handler of an HttpRequest. onResponse copies the body to file in 16 KB
 * chunks, updating read and total. After each chunk it posts itself to the main handler so run can
 * report progress. The callback gets the file only after every stream is closed, or gets the
 * IOException instead.
 */
package com.lt.plugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.bridge.DismissListener;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Writes a response body to file, showing the progress through HttpRequest.onProgress on the
 * main thread, then reports the file (or the error) to callback.
 */
public final class FileDownloadCallback implements HttpRequest.ResponseHandler, Runnable {
    public final HttpRequest request;
    public final HttpRequest.Callback callback;
    public final File file;
    public final DismissListener progress;
    /**
     * These are volatile because the network thread writes them while run reads them on the main
     * thread.
     */
    public volatile long read;
    public volatile long total;

    public FileDownloadCallback(HttpRequest request, HttpRequest.Callback callback, File file, DismissListener progress) {
        this.request = request;
        this.callback = callback;
        this.file = file;
        this.progress = progress;
    }

    @Override
    public void onResponse(Response resp) {
        try (ResponseBody body = resp.body(); InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            // OkHttp returns -1 when the length is unknown, and onProgress receives that value
            // unchanged.
            total = body.contentLength();
            byte[] buf = new byte[16384];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
                read += n;
                // One post is queued per chunk; each run reads the current counts, not the counts
                // from when it was posted.
                if (progress != null) HttpRequest.MAIN_HANDLER.post(this);
            }
        } catch (IOException e) {
            HttpRequest.notifyCallback(callback, null, e);
            return;
        }
        HttpRequest.notifyCallback(callback, file, null);
    }

    @Override
    public void run() {
        HttpRequest.onProgress(read, total, progress);
    }
}
