package client;

import android.webkit.HttpAuthHandler;

import web.BitmapLoader;

/** A pending HTTP-auth request: proceed(user, password) or cancel() on handler. */
public final class AuthCallback {
    public final BitmapLoader webView;
    public final HttpAuthHandler handler;

    public AuthCallback(BitmapLoader webView, HttpAuthHandler handler) {
        this.webView = webView;
        this.handler = handler;
    }
}
