package app.webview;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lt.app.views.LTTabView;

/**
 * Both overloads share one rule, so keep them in step.
 */
public final class UrlOverrideClient extends WebViewClient {
    public final LTTabView tabView;

    public UrlOverrideClient(LTTabView lTTabView) {
        super();
        this.tabView = lTTabView;
    }

    @Override // android.webkit.WebViewClient
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        // Within 250 ms of tabView.lastUrlTime, false lets the WebView load the URL itself.
        // Otherwise the tab view handles the URL, and true stops the WebView from loading it.
        if (System.currentTimeMillis() - this.tabView.lastUrlTime < 250) {
            return false;
        }
        LTTabView lTTabView = this.tabView;
        LTTabView.handleUrl(lTTabView, webResourceRequest.getUrl().toString());
        return true;
    }

    @Override // android.webkit.WebViewClient
    public boolean shouldOverrideUrlLoading(WebView webView, String str) {
        if (System.currentTimeMillis() - this.tabView.lastUrlTime < 250) {
            return false;
        }
        LTTabView lTTabView = this.tabView;
        LTTabView.handleUrl(lTTabView, str);
        return true;
    }
}
