package com.lt.plugin;

import android.view.ViewGroup;

/** Where a page's web view lives: the hosting activity and the view group it fills. */
public final class WebViewContainer {
    public final PluginContext owner;
    public final ViewGroup root;

    public WebViewContainer(PluginContext owner, ViewGroup root) {
        this.owner = owner;
        this.root = root;
    }
}
