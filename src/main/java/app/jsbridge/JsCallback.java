package app.jsbridge;

import android.webkit.WebView;

import org.json.JSONObject;

/**
 * The page's reply handle: one callback id of the injected script (ym-inject.js) in one web view.
 */
public class JsCallback {
    public final WebView webView;
    public final String callbackId;

    public JsCallback(WebView webView, String callbackId) {
        this.webView = webView;
        this.callbackId = callbackId;
    }

    /**
     * Evaluates the reply into the page; must run on the main thread. A call made without a callback
     * id gets no reply. keep leaves the page callback registered for further replies.
     */
    public void send(String message, boolean keep) {
        if (webView == null || callbackId == null) {
            return;
        }
        webView.evaluateJavascript("window.ym&&ym._reply(" + JSONObject.quote(callbackId) + "," + message + "," + keep + ")", null);
    }
}
