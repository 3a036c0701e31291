/*
 * Implements five unrelated callback interfaces in one class. What callback and reference hold
 * depends on which method will be called, and for onConfirm also on the selector; they are cast
 * only at call time. onResponse expects a TypeToken and an HttpRequest.Callback, and onTaskDone a
 * CallHandle and a CallbackAdapter. onCancel expects a CancellationSignal and a Runnable, onBitmap
 * options and a Context, and onConfirm update data.
 */
package com.lt.plugin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.core.os.CancellationSignal;

import app.bridge.ActionHelper;
import app.webview.CallbackAdapter;
import app.webview.ResultHandler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dialog.ProgressDialog;

import net.hangdeng.h5.R;

import app.bridge.ApkUpdater;
import futures.CallHandle;
import futures.FailureListener;
import okhttp3.Response;
import okhttp3.ResponseBody;
import web.BitmapLoader;
import webview.UpdateChecker;
import app.bridge.UpdateContextHolder;

public final class ResultCallbacks implements HttpRequest.ResponseHandler, CallHandle.TaskChainListener, CancellationSignal.OnCancelListener, BitmapLoader.BitmapListener, ProgressDialog.ConfirmListener {
    public final int selector;
    public final Object callback;
    public final Object reference;

    /**
     * Sets up the response-parsing role that onResponse reads.
     */
    public ResultCallbacks(HttpRequest request, TypeToken token, HttpRequest.Callback resultCallback) {
        this.selector = 0;
        this.callback = token;
        this.reference = resultCallback;
    }

    @Override
    public void onCancel() {
        ((CancellationSignal) callback).cancel();
        ((Runnable) reference).run();
    }

    @Override
    public void onBitmap(Bitmap bitmap) {
        ActionHelper.ActionOptions request = (ActionHelper.ActionOptions) callback;
        Context context = (Context) reference;

        // With an options callback set the bitmap is handed back to it instead of saved.
        if (request.callback != null) {
            request.callback.onValue(bitmap);
        } else {
            Tools.saveBitmap(context, bitmap, new ResultHandler(context, 3, request));
        }
    }

    @Override
    public void onConfirm() {
        // Selector 4 downloads from the URL held in reference. Any other selector takes the URL
        // from the checker's apkUrl and uses a different download message.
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
    public void onResponse(Response response) {
        TypeToken token = (TypeToken) callback;
        HttpRequest.Callback cb = (HttpRequest.Callback) reference;

        // A 2xx response arrives here from HttpRequest.enqueue, and body.string() reads the body
        // and closes it. An empty body, a parse failure and a JSON null all give null data with a
        // null error.
        ResponseBody body = response.body();
        Object data = null;
        if (body != null) {
            try {
                String text = body.string();
                if (!TextUtils.isEmpty(text)) {
                    data = new Gson().fromJson(text, token.getType());
                }
            } catch (Exception e) {
                // still deliver with null data
            }
        }
        // Always reports success, posted to the main thread.
        HttpRequest.notifyCallback(cb, data, null);
    }

    @Override
    public void onTaskDone(Exception ex, Object result, CallHandle.TaskChainResult opt) {
        CallHandle task = (CallHandle) callback;
        CallbackAdapter next = (CallbackAdapter) reference;

        // Success passes straight through. On failure the adapter's FailureListener gets the
        // error. If it returns normally, the task is chained to a new CallHandle made with null.
        // If it throws, the task completes with that thrown exception and a null result.
        if (ex == null) {
            task.complete(ex, result, opt);
        } else {
            CallHandle chained;
            try {
                ((FailureListener) next.target).onError(ex);
                chained = new CallHandle<>(null);
            } catch (Exception e) {
                task.complete(e, null, opt);
                return;
            }
            task.chainTo(chained, opt);
        }
    }

    /**
     * General constructor; what callback and reference mean follows from the selector and the
     * interface method that will be called.
     */
    public ResultCallbacks(Object callback, int selector, Object reference) {
        this.selector = selector;
        this.callback = callback;
        this.reference = reference;
    }
}
