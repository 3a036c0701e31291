/*
 * Hands link navigations in the WebView to the tab view. A navigation within 250 ms of the tab
 * view's lastUrlTime is left for the WebView to load itself.
 */
package app.webview;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lt.app.views.LTTabView;

public final class UrlOverrideClient extends WebViewClient {
    public final LTTabView tabView;

    public UrlOverrideClient(LTTabView tabView) {
        this.tabView = tabView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
        // Returning false lets the WebView load the URL; true means handleUrl took over. With
        // lastUrlTime 1000 and now 1200, the WebView loads it.
        if (System.currentTimeMillis() - this.tabView.lastUrlTime < 250) {
            return false;
        }
        LTTabView.handleUrl(tabView, request.getUrl().toString());
        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        if (System.currentTimeMillis() - this.tabView.lastUrlTime < 250) {
            return false;
        }
        LTTabView.handleUrl(tabView, url);
        return true;
    }
}
