/*
 * Downloads an update package from one fixed URL into a file chosen by Tools, optionally behind a
 * cancelable progress dialog. The constructor captures the context and URL. downloadApk builds the
 * dialog first, then resolves the target file, and then enqueues an HTTP GET whose body
 * FileDownloadCallback writes into that file. The dialog and the enqueued call are kept in public
 * fields, reachable by the DismissListener instances built from this same updater.
 */
package app.bridge;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import app.webview.CallbackAdapter;
import com.lt.plugin.FileDownloadCallback;
import com.lt.plugin.HttpRequest;
import com.lt.plugin.Tools;
import dialog.ProgressDialog;

import java.io.File;

import net.hangdeng.h5.R;

public final class ApkUpdater {
    private static final String USER_AGENT = "Mozilla/5.0 (Linux; Android 15; Pixel 7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/132.0.4430.91 Mobile Safari/537.36";

    public ProgressDialog progressDialog = null;
    public HttpRequest.Call downloadTask = null;

    public final Context context;
    public final String url;

    public ApkUpdater(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    // 下载APK
    public final void downloadApk(String text) {
        // A null or empty message skips the dialog, so downloadApk("") leaves progressDialog null
        // and the request below becomes silent.
        if (! TextUtils.isEmpty(text)) {
            ProgressDialog.ProgressDialogBuilder builder = new ProgressDialog.ProgressDialogBuilder(context);
            builder.message = text;
            builder.setTitle(R.string.downloading);
            builder.cancelable = true;
            builder.setProgress(0, false);
            builder.indeterminate = false;
            builder.cancelOnTouchOutside = false;
            builder.setNegativeButton(R.string.cancel);
            builder.dismissListener = new DismissListener(this);
            progressDialog = builder.create();
        }
        // 目标文件
        File file = Tools.getDownloadFile(context, "lt.ver.apk");
        // With no usable file the method returns before any request is built, leaving downloadTask
        // as it was.
        if (file == null) {
            Toast.makeText(context, "无法保存文件", Toast.LENGTH_LONG).show();
            return;
        }
        Log.d("YM", file.toString());
        // 构造请求
        HttpRequest request = HttpRequest.get(url);
        request.requestBuilder.header("User-Agent", USER_AGENT);
        // Without a dialog the download is silent: a failure shows no toast.
        request.options.silent = progressDialog == null;
        CallbackAdapter callback = new CallbackAdapter(0x11, this);
        DismissListener listener = new DismissListener(this);
        // The returned call is stored on this updater, where the listeners created above can reach
        // it.
        downloadTask = request.enqueue(callback, new FileDownloadCallback(request, callback, file, listener));
    }

}
