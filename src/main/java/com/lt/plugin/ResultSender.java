package com.lt.plugin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lt.app.App;

import flow.FlowHandler;

import java.util.HashMap;
import java.util.Map;

/** Answers to the page, plug-in loading and the agreement state. */
public final class ResultSender {
    public static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** Loaded plug-ins by class name. */
    public static final Map<String, Object> plugins = new HashMap<>();

    /** Calls l.onEvent on the main thread (at once when already on it); null l: nothing. */
    public static void send(final int code, final String result, final EventListener l, final boolean keep) {
        if (l == null) return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            l.onEvent(code, result, keep);
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    l.onEvent(code, result, keep);
                }
            });
        }
    }

    public static void sendBoolean(boolean value, EventListener l) {
        send(0, String.valueOf(value), l, false);
    }

    /**
     * The plug-in by class name, or by short name ("Wx" → com.lt.plugin.wx.Wx, "Scan" →
     * com.lt.plugin.scan.PScan); one instance per class, null when the class is absent.
     */
    public static synchronized Object loadPlugin(String name) {
        String[] names = name.indexOf('.') > 0 ? new String[]{name}
                : new String[]{"com.lt.plugin." + name.toLowerCase() + "." + name, "com.lt.plugin." + name.toLowerCase() + ".P" + name};
        for (String n : names) {
            if (plugins.containsKey(n)) return plugins.get(n);
            try {
                Object plugin = Class.forName(n).newInstance();
                plugins.put(n, plugin);
                return plugin;
            } catch (Throwable e) {
                // not packaged
            }
        }
        return null;
    }

    public static boolean isAlive(Activity a) {
        return a != null && !a.isFinishing() && !a.isDestroyed();
    }

    /** The user's agreement choice (prefs "LT-APP", key "agree"). */
    public static boolean isAgreed(Context context) {
        return context.getSharedPreferences("LT-APP", Context.MODE_PRIVATE).getBoolean("agree", false);
    }

    /**
     * Stores the choice, tells a loaded agreement plug-in, then goes on with next (refused: the
     * app ends, see flow.FlowHandler).
     */
    public static void applyAgreement(Context context, boolean agreed, FlowHandler next) {
        context.getSharedPreferences("LT-APP", Context.MODE_PRIVATE).edit().putBoolean("agree", agreed).apply();
        Object plugin = plugins.get("com.lt.plugin.agreement.Agreement");
        if (plugin instanceof IAgreement) {
            ((IAgreement) plugin).onAgreed(agreed);
        }
        if (next != null) {
            next.onResult(context, agreed);
        }
    }

    /**
     * A URL of the maker's server: the server setting plus path; null when the setting is empty.
     * The encoded base (hex when encoded) stays unused.
     */
    public static String fetchString(Context context, String encodedBase, String path, boolean encoded) {
        String url = App.instance.resolveUrl(path);
        return TextUtils.isEmpty(url) ? null : url;
    }
}
