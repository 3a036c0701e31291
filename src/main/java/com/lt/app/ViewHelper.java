/*
 * UI helpers: opening links either in an in-app PresentActivity or through another app's
 * ACTION_VIEW, telling which schemes the web view loads itself, showing alerts and a centred
 * loading popup, and copying text. openUrl and openExternal both fall back on startView, which
 * adds the referrer and, outside an activity, the new-task flag.
 */
package com.lt.app;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.URLUtil;

import androidx.appcompat.app.AlertDialog;

import app.bridge.LoadingPopup;

import com.lt.plugin.Tools;

import model.PresentModel;

/** 对话框, 链接打开等界面工具 */
public final class ViewHelper {
    /**
     * external: through an app that handles the URL (true when one did); else web URLs open in an
     * in-app page (PresentActivity) and other schemes through an app.
     */
    public static boolean openUrl(Context context, String url, String referer, boolean external) {
        if (TextUtils.isEmpty(url)) return false;
        if (!external && (URLUtil.isNetworkUrl(url) || URLUtil.isFileUrl(url))) {
            PresentModel model = new PresentModel();
            model.url = url;
            Intent intent = new Intent(context, PresentActivity.class);
            // The page to show travels as the JSON of a PresentModel under "present_model".
            intent.putExtra("present_model", Tools.toJson(model));
            // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK,
            // otherwise Android throws.
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }
        // startView's result is returned, so false means no app took the intent.
        return startView(context, url, referer, false);
    }

    /** Hands url to another app (forceBrowser: a browser). */
    public static void openExternal(Context context, String url, String referer, boolean forceBrowser) {
        // startView's success flag is dropped here.
        startView(context, url, referer, forceBrowser);
    }

    static boolean startView(Context context, String url, String referer, boolean browser) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // BROWSABLE restricts resolution to activities that declare the browsable category.
        if (browser) intent.addCategory(Intent.CATEGORY_BROWSABLE);
        if (!TextUtils.isEmpty(referer)) {
            intent.putExtra(Intent.EXTRA_REFERRER, Uri.parse(referer));
        }
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Schemes the web view loads itself. */
    public static boolean isAppUrl(String url) {
        // An empty or null URL also counts as one the web view handles.
        return TextUtils.isEmpty(url) || URLUtil.isNetworkUrl(url) || URLUtil.isFileUrl(url) || URLUtil.isAboutUrl(url)
                || URLUtil.isDataUrl(url) || URLUtil.isJavaScriptUrl(url) || URLUtil.isAssetUrl(url);
    }

    /** A message the user closes with OK (not cancelable). */
    public static AlertDialog showAlert(Context context, CharSequence msg, DialogInterface.OnDismissListener listener) {
        // The OK button dismisses the dialog even with a null click listener, which fires
        // listener. Being not cancelable, the dialog ignores back and outside taps.
        return new AlertDialog.Builder(context).setMessage(msg).setCancelable(false)
                .setPositiveButton(android.R.string.ok, null).setOnDismissListener(listener).show();
    }

    /** A loading indicator in the middle of anchor's window, shown. */
    public static LoadingPopup showLoading(int style, View anchor) {
        LoadingPopup popup = LoadingPopup.create(anchor.getContext(), style, null, null);
        popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        return popup;
    }

    public static void copyText(String text) {
        // Uses the Application instance, so callers need no activity; the clip gets a null label.
        ClipboardManager cm = (ClipboardManager) App.instance.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
    }
}
