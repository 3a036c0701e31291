package com.lt.app;

import android.content.pm.ActivityInfo;

import model.AppConfig;

/** Applies the config to the page's window: orientation (flag 28 landscape, 29 portrait). */
public final class ConfigApplier {
    /** refresh: a config that came after the page was set up (applied the same way). */
    public static void apply(WebActivity activity, AppConfig config, boolean refresh) {
        int orientation = config.isEnabled(28) ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : config.isEnabled(29) ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        activity.setRequestedOrientation(orientation);
    }
}
