package com.lt.app;

import android.graphics.Bitmap;

import com.lt.plugin.ResultHandler;

import java.io.File;

import app.webview.BitmapCallback;

import task.ResultListener;

/** 接收异步回调的对象 */
public final class ResultCallback implements ResultListener {
    /**
     * For type 0, target is a BitmapCallback and result is a Bitmap. Every other type expects a
     * ResultHandler and a File.
     */
    public final int type;
    public final Object target;

    public ResultCallback(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    public void onComplete(Exception ex, Object result) {
        switch (type) {
            case 0:
                BitmapCallback bitmapCallback = (BitmapCallback) target;
                Bitmap bitmap = (Bitmap)result;
                // The error is only logged, and the callback still gets the result, which may be
                // null.
                if (ex != null) {
                    ex.printStackTrace();
                }
                bitmapCallback.onBitmapLoaded(bitmap);
                break;
            default:
                ResultHandler handler = (ResultHandler)target;
                File file = (File)result;
                // On error the file is withheld and only the message is passed; on success the
                // message is null.
                handler.onResult(ex != null ? null : file, ex != null ? ex.getMessage() : null);
                break;
        }
    }
}
