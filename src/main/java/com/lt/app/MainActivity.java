/*
 * The main web activity. It publishes itself in the static instance from creation until
 * destruction and shows the trial alert unless the config's pd is at least 1. An incoming intent
 * with _exit set to true makes it finish the app.
 */
package com.lt.app;

import android.content.Intent;
import android.os.Bundle;

import model.AppConfig;

import net.hangdeng.h5.R;

public class MainActivity extends WebActivity {
    public static MainActivity instance;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that code reached during the base class's creation can
        // already find this activity.
        instance = this;
        super.onCreate(savedInstanceState);
        // 试用提示, 配置中 pd >= 1 时不提示
        App app = App.instance;
        if (app != null) {
            AppConfig config = app.config;
            if (config != null && config.pd >= 1) {
                return;
            }
        }
        ViewHelper.showAlert(this, getString(R.string.trail), null);
    }

    @Override
    public final void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        if (intent != null && intent.getBooleanExtra("_exit", false)) {
            finishApp();
        }
        else {
            super.onNewIntent(intent);
        }
    }
}
