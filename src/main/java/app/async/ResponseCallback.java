package app.async;

import app.bridge.UploadTask;

import com.lt.app.UploadCallback;

import futures.ResultListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

/**
 * The end of a page request read as a stream ("stream" data type): the stream is read as UTF-8 text
 * and answered like any other request (UploadCallback).
 */
public final class ResponseCallback implements ResultListener {
    public final UploadTask task;
    public final int kind;
    public final File cache;

    public ResponseCallback(UploadTask task, int kind, File cache) {
        this.task = task;
        this.kind = kind;
        this.cache = cache;
    }

    @Override
    public void onComplete(Exception e, Object result) {
        String text = null;
        if (e == null && result != null) {
            try (InputStream in = (InputStream) result) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[16384];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
                text = out.toString("UTF-8");
            } catch (Exception ex) {
                e = ex;
            }
        }
        new UploadCallback(task, kind, cache).onComplete(e, text);
    }
}
