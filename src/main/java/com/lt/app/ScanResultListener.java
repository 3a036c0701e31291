package com.lt.app;

import android.content.Intent;

import bridge.BridgeApi;

import com.lt.plugin.PluginContext;

public final class ScanResultListener implements PluginContext.ActivityResultListener {
    public final PluginContext activity;
    public final BridgeApi.Methods.ScanResult callback;

    public ScanResultListener(PluginContext activity, BridgeApi.Methods.ScanResult callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only request 234 is handled. The listener is cleared before sending, so a later result
        // is not delivered twice.
        if (requestCode == 234) {
            activity.resultListener = null;
            // A null intent gives "", but a missing extra gives null.
            String result = intent == null ? "" : intent.getStringExtra("present_result");
            callback.send(result);
        }

    }
}
