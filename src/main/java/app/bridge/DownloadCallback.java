/*
 * Handles the end of a file download for one of two share flows, chosen by the constructor used.
 * Kind 0 attaches the file to a prepared system share Intent, fills in a MIME type from the share
 * parameters or the file extension, and launches it; a failed download is reported to the
 * JavaScript callback instead. Kind 1 hands the file to ShareDialog.shareImage. Both kinds first
 * close the progress dialog on the main thread.
 */
package app.bridge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import dialog.ProgressDialog;
import app.ui.DismissTask;
import app.jsbridge.JsCallback;
import com.lt.plugin.IWx;
import com.lt.plugin.ResultCallback;
import com.lt.plugin.Tools;
import com.lt.plugin.wx.ShareContent;

import java.io.File;
import java.io.Serializable;

import net.hangdeng.h5.R;

public final class DownloadCallback implements ResultCallback {

    /**
     * Selects the branch in onResult. The four Object fields hold differently typed values per
     * kind and are cast back there.
     */
    public final int kind;
    public final Object callback;
    public final Object intent;
    public final Object info;
    public final Object activity;
    public final Dialog dialog;

    public DownloadCallback(ProgressDialog progress, Activity host, JsCallback jsCallback, Intent shareIntent, model.ShareContent params) {
        kind = 0;
        activity = host;
        callback = jsCallback;
        intent = shareIntent;
        info = params;
        dialog = progress;
    }

    /**
     * Kind 1 stores the holder in activity, the context in callback, the content in intent and wx
     * in info. onResult reads them back with this same mapping.
     */
    public DownloadCallback(ShareDialog.Holder holder, ProgressDialog progress, Context context, ShareContent content, IWx wx) {
        kind = 1;
        activity = holder;
        dialog = progress;
        callback = context;
        intent = content;
        info = wx;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void onResult(Object v, Serializable extra) {
        switch (kind) {
            case 0: {
                Activity activity = (Activity) this.activity;
                JsCallback callback = (JsCallback) this.callback;
                Intent intent = (Intent) this.intent;
                model.ShareContent info = (model.ShareContent) this.info;
                File file = (File) v;
                // Dismissal is posted to the main looper so it runs on the UI thread, whichever
                // thread delivered the result.
                if (dialog != null) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new DismissTask(1, dialog));
                }
                // A null file means the download failed. The caller gets status 1 with the
                // localized message, and no share starts.
                if (file == null)
                    FileChooser.showResult(activity, 1, activity.getString(R.string.down_file_fail), callback, false);
                else {
                    Uri uri = Tools.toUri(activity, file);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    // The declared type wins. Only when it is empty is a type guessed from the
                    // URI's extension; for example, a URI ending in photo.PNG gives PNG, which is
                    // lowercased to png and mapped to image/png.
                    String mimeType = info.content.file.mimeType;
                    if (TextUtils.isEmpty(mimeType)) {
                        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                        if (!TextUtils.isEmpty(fileExtension))
                            mimeType = MimeTypeMap.getSingleton()
                                    .getMimeTypeFromExtension(fileExtension.toLowerCase());
                    }
                    // If no type is found, the Intent keeps whatever type it already had.
                    if (!TextUtils.isEmpty(mimeType))
                        intent.setType(mimeType);
                    ShareDialog.launchShare(intent, info.title, activity, callback);
                }
                break;
            }
            default: {
                ShareDialog.Holder holder = (ShareDialog.Holder) this.activity;
                Context context = (Context) this.callback;
                ShareContent info = (ShareContent) this.intent;
                IWx wx = (IWx) this.info;
                File file = (File) v;
                if (dialog != null) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new DismissTask(1, dialog));
                }
                // The file is passed on as received, so shareImage also gets the case where the
                // download failed. The dialog passed is the holder's owner.
                ShareDialog.shareImage(holder.owner, context, file, info, wx);
                break;
            }
        }

    }

}
