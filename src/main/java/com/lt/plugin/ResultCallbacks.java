package com.lt.plugin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import app.webview.CallbackAdapter;
import app.webview.ResultHandler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dialog.ProgressDialog;

import image.BitmapLoader;

import net.hangdeng.h5.R;

import app.bridge.ApkUpdater;
import webview.BitmapCallback;
import webview.ImageSaver;
import webview.UpdateChecker;
import app.bridge.UpdateContextHolder;

/**
 * One class serves several listener interfaces. What callback and reference hold depends on the
 * constructor and selector used, and each method casts them accordingly.
 */
public final class ResultCallbacks implements HttpRequest.ResponseHandler, r5.k_2.a_2, j0.c_2.a_2, BitmapLoader.Listener, ProgressDialog.ConfirmListener {
    public final int selector;
    public final Object callback;
    public final Object reference;

    /**
     * Selector 0: callback holds the TypeToken and reference the HttpRequest.Callback, as
     * onResponse expects. The request argument is not stored.
     */
    public ResultCallbacks(HttpRequest request, TypeToken token, HttpRequest.Callback resultCallback) {
        this.selector = 0;
        this.callback = token;
        this.reference = resultCallback;
    }

    @Override
    public void onCancel() {
        ((v1.i_2) callback).ʾ();
        ((androidx.fragment.app.l_2) reference).run();
    }

    @Override
    public void onBitmap(Bitmap bitmap) {
        ImageSaver.Request request = (ImageSaver.Request) callback;
        Context context = (Context) reference;

        // With returnBitmap set the bitmap is handed back instead of saved, and a null
        // bitmapCallback drops it.
        if (request.returnBitmap) {
            BitmapCallback bitmapCallback = request.bitmapCallback;
            if (bitmapCallback != null) {
                bitmapCallback.onBitmap(bitmap);
            }
        } else {
            Tools.saveImage(context, bitmap, new ResultHandler(context, 3, request));
        }
    }

    @Override
    public void onConfirm() {
        // Selector 4 expects an UpdateContextHolder and a URL string; every other selector expects
        // an UpdateChecker and an Activity.
        switch (selector) {
            case 4: {
                UpdateContextHolder holder = (UpdateContextHolder) callback;
                String url = (String) reference;
                Context context = holder.context;
                new ApkUpdater(context, url).downloadApk(context.getString(R.string.down));
                return;
            }
            default: {
                UpdateChecker checker = (UpdateChecker) callback;
                Activity activity = (Activity) reference;
                new ApkUpdater(activity, checker.apkUrl).downloadApk(activity.getString(R.string.newUpdateAvailable));
            }
        }
    }

    @Override
    public void onResponse(h9.y_2 response) {
        TypeToken token = (TypeToken) callback;
        HttpRequest.Callback cb = (HttpRequest.Callback) reference;

        h9.a0_2 body = response.ˏ;
        Object data = null;
        // A missing body, an empty body or a parse failure all still notify the callback, with
        // null data and a null error.
        if (body != null) {
            try {
                String text = body.י();
                if (!TextUtils.isEmpty(text)) {
                    if (!TextUtils.isEmpty(text)) {
                        data = new Gson().fromJson(text, token.getType());
                    }
                }
            } catch (Exception e) {
                // still deliver with null data
            }
        }
        HttpRequest.notifyCallback(cb, data, null);
    }

    @Override
    public void ˊ(Exception ex, Object result, r5.k_2.b_2 opt) {
        r5.k_2 task = (r5.k_2) callback;
        CallbackAdapter next = (CallbackAdapter) reference;

        // With no exception the result passes straight on. Otherwise next.target gets the
        // exception first, and if that throws, its exception is reported with a null result.
        if (ex == null) {
            task.ـ(ex, result, opt);
        } else {
            r5.k_2 chained;
            try {
                ((r5.d_2) next.target).ʻ(ex);
                chained = new r5.k_2<>(null);
            } catch (Exception e) {
                task.ـ(e, null, opt);
                return;
            }
            task.י(chained, opt);
        }
    }

    /**
     * General form: the stored objects must match the casts in whichever methods the selector
     * leads to.
     */
    public ResultCallbacks(Object callback, int selector, Object reference) {
        this.selector = selector;
        this.callback = callback;
        this.reference = reference;
    }
}
