package com.lt.app.views;

import android.content.Context;
import android.webkit.WebView;

import app.webview.UrlOverrideClient;

/**
 * A small web view showing a tab bar page. Its own loads go ahead; links tapped in it go to listener.
 */
public class LTTabView extends WebView {
    public final MessageListener listener;
    /** When this view last loaded a URL of its own. */
    public long lastUrlTime;

    public interface MessageListener {
        void onMessage(String message);
    }

    public LTTabView(Context context, MessageListener listener) {
        super(context);
        this.listener = listener;
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new UrlOverrideClient(this));
    }

    @Override
    public void loadUrl(String url) {
        lastUrlTime = System.currentTimeMillis();
        super.loadUrl(url);
    }

    public static void handleUrl(LTTabView view, String url) {
        view.listener.onMessage(url);
    }
}
