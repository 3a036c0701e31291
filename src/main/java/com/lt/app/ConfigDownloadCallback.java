/*
 * Handles the downloaded configuration. A non-empty body is decrypted with app.configKey, and a
 * non-empty result is saved to preferences together with the config version, then applied through
 * the load callback. When nothing usable arrives, the callback receives the current config unless
 * silent is set.
 */
package com.lt.app;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lt.plugin.HttpRequest;

import crypto.CryptoUtils;

/** 启动时配置下载的完成回调 */
public final class ConfigDownloadCallback implements HttpRequest.Callback {
    public final App app;
    public final App.ConfigLoadCallback loadCallback;
    public final boolean silent;
    public final boolean noUpdateCheck;

    public ConfigDownloadCallback(App app, App.ConfigLoadCallback loadCallback, boolean silent, boolean noUpdateCheck) {
        this.app = app;
        this.loadCallback = loadCallback;
        this.silent = silent;
        this.noUpdateCheck = noUpdateCheck;
    }

    public void onComplete(Exception ex, Object result) {
        byte[] data = (byte[]) result;
        App app = this.app;
        // Null or zero-length data skips decryption, so a failed request reaches the fallback
        // branch.
        String json = data != null && data.length > 0 ? CryptoUtils.decrypt(app.configKey, data) : null;

        App.ConfigLoadCallback callback = this.loadCallback;
        boolean silent = this.silent;
        if (!TextUtils.isEmpty(json)) {
            // The version and the JSON are stored together under k_lt_ver and k_lt, and they are
            // stored even when no callback is set to apply them.
            App.prefs().edit().putInt("k_lt_ver", app.configVersion).putString("k_lt", json).apply();
            if (callback != null) {
                app.applyConfig(json, callback, silent);
            }
        }
        else if (callback != null && !silent) {
            callback.onLoaded(app.config);
        }
        // Unless noUpdateCheck is set, the update check runs on the main thread 2 s later, whether or
        // not this download succeeded.
        if (!noUpdateCheck) {
            Handler main = new Handler(Looper.getMainLooper());
            main.postDelayed(new UpdateTask(app), 2000L);
        }
    }
}
