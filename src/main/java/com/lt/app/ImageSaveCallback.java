/*
 * A completion handler used in two ways, selected by type. In type 0, a loaded bitmap goes to
 * ScanUtils.scanBitmap with a new FullscreenSizeCallback of type 1 that carries the activity, the
 * popup and the outer callback. A failure posts TaskRunnable(0, popup) to the UI thread and
 * reports null. Any other type finishes a write: the output stream is flushed and closed, the
 * media store is refreshed for the URI, and the result callback receives the URI plus the error
 * message, if any.
 */
package com.lt.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.lt.plugin.ResultCallback;
import com.lt.plugin.Tools;

import java.io.IOException;
import java.io.OutputStream;

import app.webview.FullscreenSizeCallback;

import futures.ResultListener;

import app.bridge.LoadingPopup;

/** 图片保存完成回调 */
public final class ImageSaveCallback implements ResultListener {
    /**
     * For type 0: context is an Activity, target a LoadingPopup, callback a
     * FullscreenSizeCallback, and result a Bitmap. Otherwise: target is a Uri, callback a
     * com.lt.plugin.ResultCallback, and result an OutputStream.
     */
    public final int type;
    public final Context context;
    public final Object target;
    public final Object callback;

    public ImageSaveCallback(Context context, Object target, Object callback, int type) {
        this.type = type;
        this.context = context;
        this.target = target;
        this.callback = callback;
    }

    public void onComplete(Exception ex, Object result) {
        switch (type) {
            case 0:
                Activity activity = (Activity) context;
                LoadingPopup popup = (LoadingPopup) target;
                FullscreenSizeCallback sizeCallback = (FullscreenSizeCallback) callback;
                Bitmap bitmap = (Bitmap) result;
                if (ex == null && bitmap != null) {
                    ScanUtils.scanBitmap(bitmap, new FullscreenSizeCallback(activity, popup, sizeCallback, 1));
                }
                else {
                    // runOnUiThread runs the popup task at once when already on the UI thread and
                    // posts it otherwise, while sizeCallback is called on the current thread.
                    activity.runOnUiThread(new TaskRunnable(0, popup));
                    sizeCallback.onValue(null);
                }
                break;
            default:
                Uri uri = (Uri) target;
                ResultCallback resultHandler = (ResultCallback) callback;
                OutputStream o = (OutputStream) result;
                try (o) {
                    o.flush();
                    o.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The refresh and the callback run even when flushing failed or ex is set, and the
                // URI is passed in every case, so callers must check the message to detect
                // failure.
                Tools.refreshMedia(context, uri);
                resultHandler.onResult(uri, ex != null ? ex.getMessage() : null);
                break;
        }
    }
}
