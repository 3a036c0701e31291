package com.lt.app;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.BoolRes;
import androidx.annotation.StringRes;

import com.lt.plugin.HttpRequest;
import com.lt.plugin.Tools;

import app.bridge.CrashReporter;
import app.webview.CallbackAdapter;

import java.util.HashMap;
import java.util.Map;

import model.AppConfig;

import net.hangdeng.h5.R;

/** 应用入口: 持有配置, 负责下载/缓存配置 */
public class App extends Application {
    public static App instance;

    public AppConfig config;
    /** A downloaded config was applied in this process. */
    public boolean configLoaded;
    /** Key of the downloaded config (see crypto.CryptoUtils). */
    public String configKey;
    /** The app's version code; a cached config (k_lt) from another version is not used. */
    public int configVersion;
    public AppLifecycleCallbacks lifecycleCallbacks;

    public interface ConfigLoadCallback {
        void onLoaded(AppConfig config);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // 崩溃日志: the previous handler is kept for CrashReporter
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (previous != CrashReporter.instance) {
            CrashReporter.instance.defaultHandler = previous;
        }
        Thread.setDefaultUncaughtExceptionHandler(CrashReporter.instance);

        configKey = getPackageName();
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            configVersion = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        lifecycleCallbacks = new AppLifecycleCallbacks();
        lifecycleCallbacks.app = this;
        registerActivityLifecycleCallbacks(lifecycleCallbacks);
        registerComponentCallbacks(lifecycleCallbacks);

        // 缓存的配置先生效, 下载失败时使用
        SharedPreferences sp = prefs();
        if (sp.getInt("k_lt_ver", -1) == configVersion) {
            config = Tools.fromJson(sp.getString("k_lt", null), AppConfig.class);
        }
    }

    public static SharedPreferences prefs() {
        return instance.getSharedPreferences("LT-APP", MODE_PRIVATE);
    }

    public static AppConfig getConfig() {
        return instance != null ? instance.config : null;
    }

    public static boolean isEnabled(int flag) {
        AppConfig config = getConfig();
        return config != null && config.isEnabled(flag);
    }

    /** Licence bits are granted by the config's flags like the features. */
    public static boolean checkPermission(int flag) {
        return isEnabled(flag);
    }

    public static String stringOf(@StringRes int id) {
        return instance.getString(id);
    }

    public static boolean getBool(@BoolRes int id) {
        return instance.getResources().getBoolean(id);
    }

    public static boolean sdkAtLeast(int api) {
        return Build.VERSION.SDK_INT >= api;
    }

    /** The downloaded config at once, else a download (failing: the cached config, or null). */
    public static void loadConfig(ConfigLoadCallback callback) {
        App app = instance;
        if (app.configLoaded) {
            callback.onLoaded(app.config);
        } else {
            app.loadConfig(callback, false, false);
        }
    }

    /** Downloads the config from the maker's server; with no server setting nothing is sent. */
    public void loadConfig(ConfigLoadCallback callback, boolean silent, boolean noUpdateCheck) {
        ConfigDownloadCallback cb = new ConfigDownloadCallback(this, callback, silent, noUpdateCheck);
        String url = resolveUrl("gate/config/");
        if (TextUtils.isEmpty(url)) {
            cb.onComplete(null, null);
            return;
        }
        HttpRequest request = HttpRequest.get(url);
        // CallbackAdapter hands the body bytes to cb
        request.enqueue(cb, new CallbackAdapter(request, 11, cb));
    }

    /** Parses json into config; the callback gets it (a silent load only when it parsed). */
    public void applyConfig(String json, ConfigLoadCallback callback, boolean silent) {
        AppConfig c = Tools.fromJson(json, AppConfig.class);
        if (c != null) {
            config = c;
            configLoaded = true;
        }
        if (callback != null && (c != null || !silent)) {
            callback.onLoaded(config);
        }
    }

    /** The maker's server base URL: pref "server_url", else R.string.server_url. */
    public String serverUrl() {
        return prefs().getString("server_url", getString(R.string.server_url));
    }

    /** A URL as is, a path against the maker's server; null when the server setting is empty. */
    public String resolveUrl(String path) {
        if (path != null && path.contains("://")) {
            return path;
        }
        String server = serverUrl();
        if (TextUtils.isEmpty(server)) {
            return null;
        }
        return path == null ? server : server + path;
    }

    /** Extra headers for WebView.loadUrl: the page it comes from as Referer. */
    public Map<String, String> getHeaders(String referer) {
        Map<String, String> headers = new HashMap<>(1);
        if (!TextUtils.isEmpty(referer)) {
            headers.put("Referer", referer);
        }
        return headers;
    }

    public boolean useX5() {
        return config != null && config.x5;
    }

    /** App name, package, version and config id, for crash reports. */
    public StringBuilder buildInfo(StringBuilder sb) {
        if (sb == null) {
            sb = new StringBuilder();
        }
        sb.append("App:").append(getString(R.string.app_name)).append('\n');
        sb.append("Package:").append(getPackageName()).append('\n');
        sb.append("Version:").append(configVersion).append('\n');
        sb.append("Id:").append(config != null ? config.ltid : 0);
        return sb;
    }
}
