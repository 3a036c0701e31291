package web;

import android.webkit.WebResourceResponse;

import client.AuthCallback;
import client.SslErrorCallback;

/** Page events of a BitmapLoader, as its WebViewClient receives them. */
public interface WebViewListener {
    void onLoadResource(String url);

    void onPageFinished(String url);

    void onPageStarted(String url);

    void onReceivedSslError(BitmapLoader view, SslErrorCallback callback);

    /** true lets the web view load the URL without asking shouldOverrideUrlLoading. */
    boolean shouldIgnoreUrl(BitmapLoader view, UrlRequest request);

    WebResourceResponse shouldInterceptRequest(BitmapLoader view, String url);

    boolean shouldOverrideUrlLoading(BitmapLoader view, UrlRequest request);

    /** The user closed the HTTP-auth prompt without an answer. */
    void onCancelRequest(BitmapLoader view, AuthCallback callback);
}
