/*
 * A base activity that keeps a web page's dark mode in step with the system, creates its
 * WebDelegate lazily, and can install a keyboard-resize listener on the first child of the content
 * view. A configuration change resets forced dark only when the web view is a BitmapLoader and the
 * delegate's theme is default.
 */
package com.lt.app;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.lt.plugin.PluginContext;

import app.bridge.KeyboardResizeListener;
import app.bridge.ResizeState;
import app.webview.WebClient;
import app.bridge.WebDelegate;

import web.BitmapLoader;

/** 支持深色模式切换的基础Activity */
public class ForceDarkActivity extends PluginContext {
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // 同步网页深色/浅色模式
        if (getWebView() instanceof BitmapLoader && "default".equals(getWebDelegate().config.theme.theme)) {
            ((BitmapLoader)getWebView()).setForceDark(null);
        }
    }

    public WebDelegate webDelegate;
    /**
     * Created on the first call and returned unchanged on every later call.
     */
    public final WebDelegate getWebDelegate() {
        WebDelegate webDelegate = this.webDelegate;
        if (webDelegate == null) {
            this.webDelegate = webDelegate = new WebDelegate(this);
        }
        return webDelegate;
    }

    public WebClient createWebClient() {
        return null;
    }

    @Override
    public final boolean isPermitted() {
        return App.checkPermission(120);
    }

    public boolean layoutListenerAdded = false;

    /**
     * Runs at most once. layoutListenerAdded is set even when the content is not a FrameLayout or
     * has no child, so a later call will not retry after views are added.
     */
    public final void addLayoutListener() {
        if (!layoutListenerAdded) {
            ResizeState state = new ResizeState();
            state.needsHeightCapture = true;
            View content = findViewById(android.R.id.content);
            if (content instanceof FrameLayout) {
                FrameLayout rootView = (FrameLayout) content;
                View anchorView = state.anchorView = rootView.getChildAt(0);
                if (anchorView != null) {
                    ViewTreeObserver observer = anchorView.getViewTreeObserver();
                    observer.addOnGlobalLayoutListener(new KeyboardResizeListener(state));
                    state.layoutParams = (FrameLayout.LayoutParams) anchorView.getLayoutParams();
                }
            }
            layoutListenerAdded = true;
        }
    }
}
