/*
 * Assembles one page's views inside a container. init creates the web view and picks its page
 * listener. It wires a progress-bar chrome client with fullscreen handling and the JS bridge, then
 * adds a pull-to-refresh layout holding the web view, plus a thin progress bar, to container.root.
 * init must run before deliver, which uses the web view it creates. listener must be set before
 * init to hear onWebViewAttached.
 */
package app.webview;

import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.lt.app.ForceDarkActivity;
import com.lt.plugin.PluginContext;
import com.lt.plugin.WebViewContainer;

import org.json.JSONObject;

import app.startup.FullScreenDialog;
import model.AppConfig;
import model.PageEvent;
import refresh.PullRefreshLayout;
import web.BitmapLoader;
import web.WebViewListener;

/**
 * Builds one page inside a WebViewContainer: pull-to-refresh layout, web view, progress bar, chrome
 * client, fullscreen video and the JS bridge.
 */
public final class WebController {
    public final WebViewContainer container;
    public AppConfig settings;
    public WebControllerListener listener;
    public PullRefreshLayout refreshLayout;
    public BitmapLoader webView;
    public FullScreenDialog fullscreenDialog;
    public FileChooser chromeClient;

    public WebController(WebViewContainer container) {
        this.container = container;
    }

    /** userAgentSuffix, when given, is appended to the web view's user agent. */
    public void init(AppConfig settings, boolean debuggable, String userAgentSuffix) {
        // A null settings falls back to a default AppConfig, so later readers of settings get an
        // object.
        this.settings = settings != null ? settings : new AppConfig();
        PluginContext owner = container.owner;
        webView = new BitmapLoader(owner);
        if (debuggable) {
            // This switch is static and applies to every web view of the app, not just this one.
            WebView.setWebContentsDebuggingEnabled(true);
        }
        if (userAgentSuffix != null) {
            // For example, an agent ending in "Mobile Safari/537.36" with suffix "X" becomes "...
            // Mobile Safari/537.36 X".
            webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " " + userAgentSuffix);
        }
        // A ForceDarkActivity may supply its own page listener
        WebViewListener client = owner instanceof ForceDarkActivity ? ((ForceDarkActivity) owner).createWebClient() : null;
        webView.listener = client != null ? client : new WebClient(owner, webView);

        ProgressBar progressBar = new ProgressBar(owner, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(500);
        chromeClient = new FileChooser(this, progressBar, null, animation);
        // Assigned after construction because FullscreenChromeClient takes the chrome client
        // itself as an argument.
        chromeClient.permissionListener = new FullscreenChromeClient(this, webView, chromeClient);
        webView.setWebChromeClient(chromeClient);
        new JsBridgeHandler(this, webView, chromeClient);

        refreshLayout = new PullRefreshLayout(owner);
        refreshLayout.setEnabled(false);
        refreshLayout.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.root.addView(refreshLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The bar is 3 dp tall: at density 2.0 that is 6 px, and at density 2.625 the cast
        // truncates 7.875 to 7 px.
        container.root.addView(progressBar, ViewGroup.LayoutParams.MATCH_PARENT, (int) (3 * owner.getResources().getDisplayMetrics().density));
        if (listener != null) {
            listener.onWebViewAttached(webView);
        }
    }

    /** Fires the event on the page's window, with data as the event's detail. */
    public void deliver(PageEvent event) {
        // event.name is JSON-quoted into a string literal, but data is inserted as raw text, so it
        // must already be valid JS such as JSON. For example, name pay with data {"ok":1} runs
        // window.dispatchEvent(new CustomEvent("pay",{detail:{"ok":1}})).
        webView.evaluateJavascript("window.dispatchEvent(new CustomEvent(" + JSONObject.quote(event.name)
                + ",{detail:" + (event.data == null ? "null" : event.data) + "}))");
    }

    public interface WebControllerListener {
        void onWebViewAttached(BitmapLoader webView);

        void onTitleChanged(String title);
    }
}
