/*
 * Receives the result of a JavaScript evaluation and, when it is a data URL, passes it to
 * Tools.saveDataUrl to write into the file; any other result reports onResult(null, null).
 */
package com.lt.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import java.io.File;

public final class DataUrlCallback implements ValueCallback {
    public DataUrlCallback(Context context, File file, ResultCallback callback) {
        this.context = context;
        this.file = file;
        this.callback = callback;
    }

    public final Context context;
    public final File file;
    public final ResultCallback callback;

    @Override
    public void onReceiveValue(Object value) {
        // The cast assumes the evaluation yields a String.
        final String url = (String) value;
        if (TextUtils.isEmpty(url) || !url.startsWith("data:"))
            callback.onResult(null, null);
        else Tools.saveDataUrl(context, url, file, callback);
    }
}
