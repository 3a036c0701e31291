package client;

import android.webkit.SslErrorHandler;

import web.BitmapLoader;

/** A pending SSL error: proceed() or cancel() on handler. */
public final class SslErrorCallback {
    public final BitmapLoader webView;
    public final SslErrorHandler handler;

    public SslErrorCallback(BitmapLoader webView, SslErrorHandler handler) {
        this.webView = webView;
        this.handler = handler;
    }
}
