package com.lt.app;

import android.text.TextUtils;

import com.lt.plugin.PluginContext;

import java.util.HashMap;
import java.util.Map;

import model.AppConfig;

import web.BitmapLoader;

/** 开屏广告与页面脚本 */
public final class AdUtils {
    /** Page scripts by timing ("inject": the bridge script ym-inject.js). */
    public static final Map<String, String> scripts = new HashMap<>();

    /** Runs script in the page. */
    public static void inject(BitmapLoader webView, String timing, String script) {
        if (!TextUtils.isEmpty(script)) {
            webView.evaluateJavascript(script, null);
        }
    }

    /** Shows the splash ad over activity unless it shows already; resumed: back from the background, no guide. */
    public static void showSplashAd(PluginContext activity, AppConfig config, boolean resumed) {
        if (activity.getSupportFragmentManager().findFragmentByTag("splash") != null) {
            return;
        }
        WebActivity.showSplash(activity, config, false);
    }
}
