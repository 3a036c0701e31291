/*
 * Static helpers for bitmap decoding and scaling, hex and MD5 strings, color parsing, cached regex
 * matching, installing an APK file, and opening the "Scan" plugin. Each scan entry point loads
 * that plugin first and, when it is missing, notifies the user and ends early.
 */
package com.lt.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.text.TextUtils;

import app.bridge.StringCallback;

import com.lt.plugin.IScan;
import com.lt.plugin.IntentFactory;
import com.lt.plugin.PluginContext;
import com.lt.plugin.ResultSender;
import com.lt.plugin.Tools;
import com.lt.plugin.ValueCallback2;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import model.ResultRequest;

import net.hangdeng.h5.R;

import web.BitmapLoader;

import app.webview.InputCallbackAdapter;
import app.webview.MediaTask;
import app.webview.ResultHandler;

public final class ScanUtils {

    /**
     * Compiled patterns keyed by their regex text; entries are only added, never removed.
     */
    public final static Hashtable patternCache;

    public static Bitmap decodeBitmap(String src) {
        byte[] data = Tools.decodeBytes(src);
        // Undecodable data makes decodeByteArray return null, and any thrown exception also ends
        // in null.
        if (data != null) {
            try {
                return BitmapFactory.decodeByteArray(data, 0, data.length);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static String toHex(byte[] input) {
        // Each byte becomes two lowercase hex digits, so {10, -1} gives "0aff".
        if (input == null) return "";

        int l = input.length;
        StringBuilder out = new StringBuilder(32);

        int b;
        for(int i = 0; i < l; ++i) {
            // Masking with 255 stops sign extension; without it byte -1 would print as "ffffffff".
            b = input[i] & 255;
            String hex = Integer.toHexString(b);
            if(hex.length() == 1) hex = "0".concat(hex);
            out.append(hex);
        }

        return out.toString().toLowerCase();
    }

    public static void scanBitmap(Bitmap bitmap, ValueCallback2<String> callback) {
        // A null bitmap reports null to the callback straight away.
        if (bitmap == null) {
            callback.onValue(null);
            return;
        }
        final IScan plugin = (IScan) ResultSender.loadPlugin("Scan");
        if (plugin == null) {
            Tools.notifyMissingPlugin(App.instance, "", "scan");
            callback.onValue(null);
            return;
        }
        // The decode runs on a new thread, so this call returns before the callback fires.
        new Thread(new MediaTask(bitmap, plugin, callback, 1)).start();
    }

    public static void startScan(PluginContext activity, ValueCallback2<String> callback) {
        final IScan scan = (IScan) ResultSender.loadPlugin("Scan");
        if (scan == null) {
            Tools.notifyMissingPlugin(activity, "", "scan");
            // Unlike scanBitmap, the callback may be null here.
            if (callback != null) callback.onValue(null);
            return;
        }
        // Only with flag 8 enabled is the scan screen launched; otherwise a toast is shown and
        // null is reported.
        if (App.isEnabled(8)) {
            IntentFactory protocolFactory = new IntentFactory(new ResultHandler(callback, 1, activity));
            protocolFactory.launch(activity);
        } else {
            Tools.showToast(activity, R.string.m_n);
            if (callback != null) callback.onValue(null);
        }
    }

    public static boolean installApk(Context activity, File file) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The file is turned into a Uri and read permission is granted on it for the intent.
        Uri data = Tools.toUri(App.instance, file);
        i.setDataAndType(data, "application/vnd.android.package-archive");
        Tools.grantUriPermission(activity, data, i);

        try {
            // Returns false when starting the installer throws, such as when no activity handles
            // the intent.
            activity.startActivity(i);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String md5(String str) {
        // Null or empty input gives "" rather than the digest of an empty string.
        if (TextUtils.isEmpty(str)) return "";

        java.security.MessageDigest md5;
        try {
            md5 = java.security.MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset.
            return toHex(md5.digest(str.getBytes()));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static int parseColor(int defaultValue, String color) {
        // Only strings starting with "#" are parsed; anything else, or a string Color.parseColor
        // rejects, returns defaultValue unchanged.
        if (TextUtils.isEmpty(color)) return defaultValue;
        if (color.startsWith("#")) {
            try {
                // #RRGGBBAA -> #AARRGGBB
                if (color.length() == 9) color = "#" + color.substring(7) + color.substring(1, 7);
                defaultValue = Color.parseColor(color);
            } catch (Exception ignored) {}
        }
        return defaultValue;
    }

    public static boolean matchPattern(String regex, String content) {
        // Null or empty regex or content gives false.
        if (!TextUtils.isEmpty(regex) && !TextUtils.isEmpty(content)) {
            Pattern pattern = (Pattern) patternCache.get(regex);
            if (pattern == null) {
                pattern = Pattern.compile(regex);
                // An invalid regex throws PatternSyntaxException to the caller before anything is
                // cached.
                patternCache.put(regex, pattern);
            }

            Matcher matcher = pattern.matcher(content);
            // find() accepts a match anywhere, so "ab" matches "xaby".
            return matcher.find();
        } else {
            return false;
        }
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        float widthRatio = (float) maxWidth / (float) width;
        float heightRatio = (float) maxHeight / (float) height;
        // The smaller ratio keeps the aspect ratio: 2000x1000 into 1000x1000 gives ratios 0.5 and
        // 1.0, scale 0.5, result 1000x500.
        float scale = Math.min(widthRatio, heightRatio);
        // Never upscales; a bitmap that already fits is returned as the same instance.
        if (scale >= 1.0f) return bitmap;

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    public static void scanFromMenu(ForceDarkActivity activity, BitmapLoader provider) {
        if (provider != null) {
            // With a provider the page's "onMenuScan" method is called instead of opening the
            // scanner directly.
            provider.callMethod("onMenuScan", null, new InputCallbackAdapter(6, activity));
            return;
        }

        scanWithEmbed(activity, null, null);
    }

    public static void scanWithEmbed(PluginContext activity, ResultRequest request, StringCallback nativeCallback) {
        IScan scan = (IScan) ResultSender.loadPlugin("Scan");
        if (scan == null) {
            Tools.notifyMissingPlugin(activity, "", "scan");
            return;
        }

        // The scanner opens through the plugin; request and nativeCallback are not passed on.
        scan.openScanner(activity);
    }

    static {
        patternCache = new Hashtable(3);
    }
}
