package com.lt.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import app.webview.ResultRelay;

import com.lt.app.App;

import dialog.ProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.hangdeng.h5.R;

/** 插件与应用共用的工具方法 */
public final class Tools {
    /** Numbers in untyped values stay whole where the json wrote them so (42, not 42.0). */
    public static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    public static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Null for null, empty or invalid json. */
    public static <T> T fromJson(String json, Class<T> c) {
        if (TextUtils.isEmpty(json)) return null;
        try {
            return GSON.fromJson(json, c);
        } catch (Exception e) {
            return null;
        }
    }

    public static String toJson(Object o) {
        return GSON.toJson(o);
    }

    /** Shown on this thread when it has a Looper, else on the main thread. */
    public static void showToast(final Context context, final CharSequence msg) {
        if (Looper.myLooper() != null) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void showToast(Context context, @StringRes int msg) {
        showToast(context, context.getString(msg));
    }

    /** msg, or "not available" with the plug-in's name. */
    public static void notifyMissingPlugin(Context context, String msg, String pluginName) {
        if (TextUtils.isEmpty(msg)) {
            msg = context.getString(R.string.no_plugin);
            if (!TextUtils.isEmpty(pluginName)) msg += " (" + pluginName + ")";
        }
        showToast(context, msg);
    }

    /** An indeterminate progress the user cannot cancel, already shown. */
    public static ProgressDialog showProgress(Context context, String msg) {
        ProgressDialog.ProgressDialogBuilder b = new ProgressDialog.ProgressDialogBuilder(context);
        b.message = msg;
        b.indeterminate = true;
        b.cancelable = false;
        b.cancelOnTouchOutside = false;
        return b.create();
    }

    /** The app's launch intent with data, or null. */
    public static Intent getLaunchIntent(Context context, Uri data) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) return null;
        intent.setData(data);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /** Brings the app forward with data (null: just the app). */
    public static void openUrl(Context context, Uri data, Bundle extras) {
        Intent intent = getLaunchIntent(context, data);
        if (intent == null) return;
        if (extras != null) intent.putExtras(extras);
        context.startActivity(intent);
    }

    /** A content:// URI of the app's FileProvider (file:// below API 24). */
    public static Uri toUri(Context context, File file) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return Uri.fromFile(file);
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /** Lets every app that handles intent read and write uri. */
    public static void grantUriPermission(Context context, Uri uri, Intent intent) {
        int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        intent.addFlags(flags);
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : list) {
            context.grantUriPermission(info.activityInfo.packageName, uri, flags);
        }
    }

    /** The sandbox of plug-in paths "fs://...". */
    public static File fsRoot(Context context) {
        return new File(context.getFilesDir(), "fs");
    }

    /**
     * Maps a plug-in path to a file: "fs://a/b" in the sandbox, "/android_asset/..." (or
     * file:///android_asset/...) as is; null for anything else or a path leaving the sandbox.
     */
    public static File findFile(Context context, String path) {
        if (TextUtils.isEmpty(path)) return null;
        if (path.startsWith("file:///android_asset/")) path = path.substring(7);
        if (path.startsWith("/android_asset/")) return new File(path);
        if (!path.startsWith("fs://")) return null;
        try {
            File root = fsRoot(context).getCanonicalFile();
            File file = new File(root, path.substring(5)).getCanonicalFile();
            if (file.equals(root) || file.getPath().startsWith(root.getPath() + File.separator)) return file;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** The plug-in path "fs://..." of a file in the sandbox, else null. */
    public static String getRelativePath(Context context, File file) {
        try {
            String root = fsRoot(context).getCanonicalPath();
            String path = file.getCanonicalPath();
            if (path.equals(root)) return "fs://";
            if (path.startsWith(root + File.separator)) return "fs://" + path.substring(root.length() + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** A file of the app's private files by name. */
    public static File resolveFile(Context context, String name) {
        return new File(context.getFilesDir(), name);
    }

    /** A file in the cache dir (shared through the FileProvider). */
    public static File getCacheFile(Context context, String name) {
        return new File(context.getCacheDir(), name);
    }

    /** A new, uniquely named cache file with extension ext. */
    public static File createFile(Context context, String ext) {
        return getCacheFile(context, System.currentTimeMillis() + "_" + System.nanoTime() % 1000000 + "." + ext);
    }

    /** A file in the app's external downloads dir; null when there is no external storage. */
    public static File getDownloadFile(Context context, String name) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) return null;
        dir.mkdirs();
        return new File(dir, name);
    }

    /** Deletes f's content, and f too when includeSelf. */
    public static void deleteFile(File f, boolean includeSelf) {
        if (f == null) return;
        File[] files = f.listFiles();
        if (files != null) {
            for (File c : files) deleteFile(c, true);
        }
        if (includeSelf) f.delete();
    }

    public static long sizeOf(File f) {
        if (f == null) return 0;
        File[] files = f.listFiles();
        if (files == null) return f.length();
        long size = 0;
        for (File c : files) size += sizeOf(c);
        return size;
    }

    /** The display name of a content URI, else its last path segment. */
    public static String getFileName(ContentResolver cr, Uri uri) {
        try (Cursor c = cr.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                String name = c.getString(0);
                if (!TextUtils.isEmpty(name)) return name;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri.getLastPathSegment();
    }

    public static String getExtension(ContentResolver cr, Uri uri) {
        String type = cr.getType(uri);
        return type == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
    }

    /** Bytes of a data: URL or a base64 string; null on failure. */
    public static byte[] decodeBytes(String src) {
        if (src == null) return null;
        try {
            int comma = src.indexOf(',');
            if (src.startsWith("data:") && comma > 0) {
                String head = src.substring(0, comma);
                String body = src.substring(comma + 1);
                if (head.endsWith(";base64")) return Base64.decode(body, Base64.DEFAULT);
                return Uri.decode(body).getBytes(StandardCharsets.UTF_8);
            }
            return Base64.decode(src, Base64.DEFAULT);
        } catch (Exception e) {
            return null;
        }
    }

    /** An asset as UTF-8 text; null on failure. */
    public static String readAsset(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Saves into the gallery; below API 29 the storage permission is asked first. */
    public static void saveBitmap(Context context, Bitmap bitmap, ValueCallback2<Uri> callback) {
        SaveCallback save = new SaveCallback(context, bitmap, null, callback, 1);
        askStorage(context, save);
    }

    /** Worker: writes bitmap as PNG into target or a new gallery entry; callback gets the uri or null. */
    public static void saveBitmap(Context context, Bitmap bitmap, Uri target, ValueCallback2<Uri> callback) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        boolean ok = bitmap != null && bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        saveBytes(context, ok ? out.toByteArray() : null, target, callback);
    }

    /** Saves bytes (named name, or a new name with extension name) into the gallery / downloads. */
    public static void saveBytes(Context context, byte[] data, String name, ValueCallback2<Uri> callback) {
        // nothing to save: no (empty) gallery / download entry
        SaveCallback save = new SaveCallback(context, data, data == null ? null : newMediaUri(context, name), callback, 0);
        askStorage(context, save);
    }

    /** Worker: writes data to target; callback gets target or null. */
    public static void saveBytes(Context context, byte[] data, Uri target, ValueCallback2<Uri> callback) {
        Uri result = null;
        if (data != null && target == null) target = newMediaUri(context, "png");
        if (data != null && target != null) {
            try (OutputStream out = context.getContentResolver().openOutputStream(target)) {
                out.write(data);
                result = target;
                refreshMedia(context, target);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (callback != null) callback.onValue(result);
    }

    static void askStorage(Context context, PluginContext.PermissionCallback save) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && context instanceof PluginContext) {
            ((PluginContext) context).requestPermissions(new ResultRelay(1, save), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        } else {
            save.onPermission(true);
        }
    }

    /** A new gallery entry (images) or download (other types) named by name or by extension. */
    static Uri newMediaUri(Context context, String name) {
        if (name == null) name = "png";
        if (name.indexOf('.') < 0) name = System.currentTimeMillis() + "." + name;
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        boolean image = mime != null && mime.startsWith("image/");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            if (mime != null) values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
            Uri table = image ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Downloads.EXTERNAL_CONTENT_URI;
            return context.getContentResolver().insert(table, values);
        }
        File dir = Environment.getExternalStoragePublicDirectory(image ? Environment.DIRECTORY_PICTURES : Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        return Uri.fromFile(new File(dir, name));
    }

    /** Decodes a data: URL into dest; callback gets (dest, null) or (null, error). */
    public static void saveDataUrl(Context context, String dataUrl, File dest, ResultCallback callback) {
        byte[] data = decodeBytes(dataUrl);
        if (data == null) {
            callback.onResult(null, "invalid data url");
            return;
        }
        try (OutputStream out = new FileOutputStream(dest)) {
            out.write(data);
            callback.onResult(dest, null);
        } catch (Exception e) {
            callback.onResult(null, e.getMessage());
        }
    }

    /** Copies a downloaded file into the public downloads. */
    public static void saveFile(Context context, Uri src) {
        try (InputStream in = context.getContentResolver().openInputStream(src)) {
            saveBytes(context, readAll(in), newMediaUri(context, getFileName(context.getContentResolver(), src)), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** GET url into dest; callback gets (dest, null) or (null, error). extra: request headers (Map) or null. */
    public static void download(Context context, String url, File dest, final ResultCallback<File, String> callback, Object extra) {
        // a page's data: image is decoded, not fetched (OkHttp takes http(s) only)
        if (url != null && url.startsWith("data:")) {
            saveDataUrl(context, url, dest, callback);
            return;
        }
        HttpRequest request = HttpRequest.get(url);
        if (extra instanceof Map) {
            for (Object e : ((Map) extra).entrySet()) {
                Map.Entry entry = (Map.Entry) e;
                request.requestBuilder.header(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }
        HttpRequest.Callback cb = new HttpRequest.Callback() {
            @Override
            public void onComplete(Exception err, Object res) {
                if (callback != null) callback.onResult((File) res, err == null ? null : String.valueOf(err.getMessage()));
            }
        };
        request.enqueue(cb, new FileDownloadCallback(request, cb, dest, null));
    }

    public static void refreshMedia(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            MediaScannerConnection.scanFile(context, new String[]{uri.getPath()}, null, null);
        }
    }

    public static void registerReceiver(Context context, BroadcastReceiver receiver, String action) {
        IntentFilter filter = new IntentFilter(action);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /** An in-app broadcast. */
    public static void dispatchIntent(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static int dp2px(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** Dark status bar icons on a light background. */
    public static void setLightStatusBar(Activity activity, boolean lightBackground) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (lightBackground) flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        else flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }

    /** A URL against the config's start URL; null for empty. */
    public static String resolveUrl(Context context, String url) {
        if (TextUtils.isEmpty(url) || url.contains(":")) return url;
        String base = App.getConfig() != null ? App.getConfig().url : null;
        if (TextUtils.isEmpty(base)) return url;
        try {
            return URI.create(base).resolve(url).toString();
        } catch (Exception e) {
            return url;
        }
    }

    /** Upload progress for the page: message 0 with longs "load" / "total". */
    public static class ProgressHandler extends Handler {
        public final EventListener listener;

        public ProgressHandler(EventListener listener) {
            super(Looper.getMainLooper());
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            Map<String, Long> map = new HashMap<>(2);
            map.put("load", data.getLong("load"));
            map.put("total", data.getLong("total"));
            ResultSender.send(0, toJson(map), listener, true);
        }
    }
}
