/*
 * Hands a finished async result to one of two callbacks, chosen by type. The first is a bitmap
 * callback that receives the bitmap even after an error, whose stack trace is only printed. The
 * second is a plugin result callback that receives either the file or the error message.
 */
package com.lt.app;

import android.graphics.Bitmap;

import java.io.File;

import app.webview.BitmapCallback;

import futures.ResultListener;

/** 接收异步回调的对象 */
public final class ResultCallback implements ResultListener {
    /**
     * For type 0, target is a BitmapCallback and result is a Bitmap. Every other type expects a
     * com.lt.plugin.ResultCallback and a File.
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
                if (ex != null) {
                    ex.printStackTrace();
                }
                bitmapCallback.apply(bitmap);
                break;
            default:
                com.lt.plugin.ResultCallback handler = (com.lt.plugin.ResultCallback) target;
                File file = (File)result;
                // When ex is set, the file is withheld and the message is passed; without ex, the
                // file goes through with a null message.
                handler.onResult(ex != null ? null : file, ex != null ? ex.getMessage() : null);
                break;
        }
    }
}
