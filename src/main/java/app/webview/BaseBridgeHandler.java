/*
 * Registers itself with the host view as ymBridge when constructed; each page message is posted
 * onto the host view's queue before reaching the subclass's onJsMessage.
 */
package app.webview;

import android.webkit.JavascriptInterface;

import web.BitmapLoader;

/**
 * The object the page calls: window.ymBridge.postMessage(json). Messages reach onJsMessage on the UI
 * thread.
 */
public abstract class BaseBridgeHandler {
    public static final String NAME = "ymBridge";
    public final BitmapLoader host;
    public final FileChooser chromeClient;

    public BaseBridgeHandler(BitmapLoader host, FileChooser chromeClient) {
        this.host = host;
        this.chromeClient = chromeClient;
        host.addJavascriptInterface(this, NAME);
    }

    @JavascriptInterface
    public final void postMessage(String message) {
        // JavascriptInterface methods run on a WebView background thread, so posting makes
        // onJsMessage run on the UI thread.
        host.post(() -> onJsMessage(message));
    }

    public abstract void onJsMessage(String message);
}
