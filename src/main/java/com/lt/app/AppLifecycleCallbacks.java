/*
 * Tracks whether the app is in the foreground by pairing onTrimMemory, which marks the move to the
 * background when the UI is hidden, with onActivityResumed, which marks the return. On return, the
 * pause time in backgroundStartMillis becomes backgroundSeconds. If the config's sp_skip.re_ad is
 * non-negative and that many seconds have passed, the splash ad is shown again on the current
 * activity. Each transition can broadcast a ym_app_state_changed intent whose ym_app_enter_bg
 * extra tells which way the app moved. currentActivity follows the last resumed activity and is
 * cleared when that activity is destroyed.
 */
package com.lt.app;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.lt.plugin.PluginContext;
import com.lt.plugin.Tools;

import model.AppConfig;
import model.SplashAdConfig;

/** 用于监听应用的生命周期（进入前台/后台等） */
public final class AppLifecycleCallbacks implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {
    /**
     * Must be set by the owner before the ad and broadcast steps can run; while it is null, both
     * are skipped.
     */
    public App app;
    public Activity currentActivity;
    public boolean inForeground;
    /**
     * Zero before the first backgrounding, and -1 when no activity was current at that moment;
     * either value makes the next resume skip both the ad and the broadcast.
     */
    public long backgroundStartMillis;
    public long backgroundSeconds;

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
    public void onActivityStarted(Activity activity) { }
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
        if (!inForeground) {
            inForeground = true;

            if (backgroundStartMillis > 0) {
                // Example: hidden at 10000 ms and resumed at 73500 ms gives (73500 - 10000) / 1000
                // = 63 seconds, since integer division drops the remainder.
                backgroundSeconds = (System.currentTimeMillis() - backgroundStartMillis) / 1000L;

                App app = this.app;
                if (app != null) {
                    // 如果有需要，按时间间隔重新展示一次广告
                    AppConfig config = app.config;
                    if (config != null) {
                        SplashAdConfig ad = config.sp_skip;
                        // A negative re_ad turns the re-show off; with re_ad 60 the ad is shown
                        // after 63 seconds away but not after 59.
                        if (ad != null && ad.re_ad >= 0) {
                            AppLifecycleCallbacks callbacks = app.lifecycleCallbacks;
                            if (callbacks.backgroundSeconds >= ad.re_ad) {
                                Activity activity2 = callbacks.currentActivity;
                                if (activity2 instanceof PluginContext) {
                                    AdUtils.showSplashAd((PluginContext) activity2, config, true);
                                }
                            }
                        }
                    }

                    // 通知状态
                    Intent intent = new Intent("ym_app_state_changed");
                    intent.putExtra("ym_app_enter_bg", false);
                    Tools.dispatchIntent(app, intent);
                }
            }
        }
    }
    public void onActivityPaused(Activity activity) { }
    public void onActivityStopped(Activity activity) { }
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
    public void onActivityDestroyed(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onLowMemory() {
    }

    public void onTrimMemory(int level) {
        // Only TRIM_MEMORY_UI_HIDDEN is handled, the level the system sends when all of the app's
        // UI stops being visible; other levels are ignored.
        if (level == TRIM_MEMORY_UI_HIDDEN) { // backgnd
            if (currentActivity == null) {
                backgroundStartMillis = -1;
            }
            else {
                backgroundStartMillis = System.currentTimeMillis();
            }
            inForeground = false;

            // 通知状态
            App app = this.app;
            if (app != null) {
                Intent intent = new Intent("ym_app_state_changed");
                intent.putExtra("ym_app_enter_bg", true);
                Tools.dispatchIntent(app, intent);
            }
        }
    }
}
