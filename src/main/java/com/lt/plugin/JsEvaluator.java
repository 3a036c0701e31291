/*
 * A Runnable that reads the page variable window.__ym_res_ through the loader's evaluateJavascript
 * and passes the value to a DataUrlCallback, which saves it to the file and reports to the
 * callback.
 */
package com.lt.plugin;

import android.content.Context;

import java.io.File;

import web.BitmapLoader;

public final class JsEvaluator implements Runnable {
    public JsEvaluator(BitmapLoader webView, Context context, File file, ResultCallback callback) {
        this.webView = webView;
        this.context = context;
        this.file = file;
        this.callback = callback;
    }

    public final BitmapLoader webView;
    public final Context context;
    public final File file;
    public final ResultCallback callback;

    @Override
    public void run() {
        webView.evaluateJavascript("window.__ym_res_", new DataUrlCallback(context, file, callback));
    }
}
