/*
 * Waits for the activity result with request code 234 and hands its "present_result" string extra
 * to the callback; other request codes are ignored.
 */
package com.lt.app;

import android.content.Intent;

import com.lt.plugin.PluginContext;
import com.lt.plugin.ValueCallback2;

public final class PresentResultListener implements PluginContext.ActivityResultListener {
    public final PluginContext activity;
    public final ValueCallback2<String> callback;

    public PresentResultListener(PluginContext activity, ValueCallback2<String> callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 234) {
            // Clearing the registration makes the listener fire only once.
            activity.activityResultListener = null;
            // A null intent gives ""; an intent without the extra gives null.
            String result = intent == null ? "" : intent.getStringExtra("present_result");
            callback.onValue(result);
        }

    }
}
