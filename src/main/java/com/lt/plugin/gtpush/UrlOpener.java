/*
 * Runnable that opens a stored URL string through Tools.openUrl when run; PushIntentService posts
 * it to open a message URL after a delay.
 */
package com.lt.plugin.gtpush;

import android.content.Context;
import android.net.Uri;

import com.lt.plugin.Tools;

final class UrlOpener implements Runnable {
    private final Context context;
    private final String url;

    UrlOpener(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    @Override
    public void run() {
        final Uri uri = Uri.parse(url);
        Tools.openUrl(context, uri, null);
    }
}
