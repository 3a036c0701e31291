/*
 * Runs an HTTP request for a JavaScript caller, optionally uploading one user-picked file. start
 * checks the URL and either opens a media picker, whose choice returns through onFileChosen, or
 * calls onFileChosen directly. onFileChosen normalises the method, builds the query, form,
 * multipart or text body and headers, copies the picked file into the cache, shows a progress
 * dialog or loading popup, and enqueues the call. sendSuccess and sendError deliver results to
 * resultCallback as JSON.
 */
package app.bridge;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;

import com.lt.app.UploadCallback;
import com.lt.app.ViewHelper;
import com.lt.plugin.IntentFactory;
import com.lt.plugin.PluginContext;
import com.lt.plugin.Tools;

import futures.CallHandle;
import app.async.ResponseCallback;
import app.body.BodyHolder;
import dialog.ProgressDialog;
import app.flow.HttpClient;
import app.flow.RequestBuilder;
import app.flow.StreamBody;
import app.http.ParamMap;
import app.jsbridge.JsCallback;
import model.UploadRequest;
import app.multipart.MultipartBody;
import app.multipart.StringPart;
import app.webview.CallbackAdapter;
import app.webview.InputCallbackAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Map;

import net.hangdeng.h5.R;

import org.json.JSONObject;

public final class UploadTask implements webhost.MediaPicker.FileChooserCallback {

    public final PluginContext activity;
    public final JsCallback resultCallback;
    public final UploadRequest request;
    public final boolean fileMode;
    /**
     * Handle of the enqueued request, set at the end of onFileChosen and null before it.
     */
    public CallHandle call = null;
    /**
     * The indicator currently shown; ProgressUpdater replaces progressDialog with a popup once the
     * upload reaches 100.
     */
    public LoadingPopup progressPopup = null;
    public ProgressDialog progressDialog = null;

    public UploadTask(PluginContext activity, boolean fileMode, UploadRequest request, JsCallback resultCallback) {
        this.activity = activity;
        this.fileMode = fileMode;
        this.request = request;
        this.resultCallback = resultCallback;
    }

    /**
     * The task is built before the URL check so a rejected URL can be answered through its
     * sendError; a null, empty or non-http(s) URL never starts a request.
     */
    public static void start(PluginContext activity, boolean fileMode, UploadRequest request, JsCallback resultCallback) {
        UploadTask task = new UploadTask(activity, fileMode, request, resultCallback);
        if (!TextUtils.isEmpty(request.url) && (URLUtil.isHttpUrl(request.url) || URLUtil.isHttpsUrl(request.url))) {
            if (fileMode) {
                Intent chooserIntent = IntentFactory.createIntent(request.chooseMime);
                webhost.MediaPicker.open(activity, request.menuItems, chooserIntent, task);
            } else {
                // Without fileMode no file is needed, so the request runs at once with null uris.
                task.onFileChosen(null);
            }
        } else {
            task.sendError("url should start with http:// or https://");
        }
    }

    /**
     * Errors go out as JSON with a set to 2 and b holding the message; a failure to build or
     * deliver it is only printed.
     */
    public final void sendError(String error) {
        try {
            JSONObject json = new JSONObject();
            json.put("a", 2);
            json.put("b", error);
            FileChooser.showResult(activity, 0, json.toString(), resultCallback, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors sendError, with a set to 1 and b holding the data.
     */
    public final void sendSuccess(String data) {
        try {
            JSONObject json = new JSONObject();
            json.put("a", 1);
            json.put("b", data);
            FileChooser.showResult(activity, 0, json.toString(), resultCallback, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onFileChosen(Uri[] uris) {
        if (fileMode && (uris == null || uris.length == 0)) {
            sendError("no file to upload");
            return;
        }

        // A null method becomes GET and any other is upper-cased; indicator defaults to true.
        request.method = request.method == null ? "GET" : request.method.toUpperCase();
        if (request.indicator == null) request.indicator = true;
        // A file upload may only be PUT or POST, so "get" becomes POST; without a file, anything
        // other than POST, PUT, DELETE or HEAD, such as "PATCH", becomes GET.
        if (fileMode) {
            if (!TextUtils.equals(request.method, "PUT")) request.method = "POST";
        } else {
            if (!TextUtils.equals(request.method, "POST")
                    && !TextUtils.equals(request.method, "PUT")
                    && !TextUtils.equals(request.method, "DELETE")
                    && !TextUtils.equals(request.method, "HEAD")) {
                request.method = "GET";
            }
        }

        PluginContext context = activity;
        RequestBuilder builder = HttpClient.create(context);
        // Marking the method as set before bodies are attached keeps the body branches below from
        // overriding it.
        builder.methodWasSet = true;
        builder.load(request.method, request.url);
        // Only POST and PUT carry params in a body; GET, DELETE and HEAD send them as query
        // parameters.
        boolean bodyMode = TextUtils.equals(request.method, "POST")
                || TextUtils.equals(request.method, "PUT");
        if (request.params != null && !request.params.isEmpty()) {
            for (Map.Entry<String, Object> entry : request.params.entrySet()) {
                String key = entry.getKey();
                // String.valueOf turns a null value into the text "null".
                String value = String.valueOf(entry.getValue());
                if (bodyMode) {
                    if (fileMode) {
                        // The multipart body is created on first use; it switches to POST unless the method was set explicitly.
                        if (builder.multipartBody == null) {
                            MultipartBody multipartBody = builder.multipartBody = new MultipartBody();
                            if (!builder.methodWasSet) {
                                builder.method = "POST";
                            }
                            builder.requestBody = multipartBody;
                        }
                        builder.multipartBody.addPart(new StringPart(key, value));
                    } else {
                        // The form body is created on first use; it switches to POST unless the method was set explicitly.
                        if (builder.formParams == null) {
                            ParamMap formParams = builder.formParams = new ParamMap();
                            BodyHolder formBody = new BodyHolder(3);
                            formBody.params = formParams;
                            if (!builder.methodWasSet) {
                                builder.method = "POST";
                            }
                            builder.requestBody = formBody;
                        }
                        builder.formParams.add(key, value);
                    }
                } else {
                    if (builder.queryParams == null) {
                        builder.queryParams = new ParamMap();
                    }
                    builder.queryParams.add(key, value);
                }
            }
        } else if (bodyMode && !TextUtils.isEmpty(request.body)) {
            // Reached only when params are null or empty, so when both are given the params win
            // and body is dropped.
            BodyHolder textBody = new BodyHolder(2);
            textBody.text = request.body;
            if (!builder.methodWasSet) {
                builder.method = "POST";
            }
            builder.requestBody = textBody;
        }

        if (request.headers != null && !request.headers.isEmpty()) {
            for (Map.Entry<String, Object> entry : request.headers.entrySet()) {
                builder.headers().add(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }

        File cache = null;
        if (fileMode) {
            // The part name defaults to "file", and a filename the resolver cannot supply falls
            // back to "_" for the cache copy.
            if (TextUtils.isEmpty(request.name)) request.name = "file";
            // Only the first chosen uri is uploaded; any others are ignored.
            Uri uri = uris[0];
            String filename = Tools.getFileName(context.getContentResolver(), uri);
            if (TextUtils.isEmpty(filename)) filename = "_";
            // The content is copied into a cache file first because addFile below takes a File.
            cache = Tools.getCacheFile(context, filename);

            FileOutputStream writer = null;
            InputStream reader = null;
            try {
                writer = new FileOutputStream(cache);
                reader = context.getContentResolver().openInputStream(uris[0]);

                int len;
                // Copies in 512 KiB (524288-byte) chunks until read reports no more data.
                byte[] data = new byte[512 * 1024];
                while ((len = reader.read(data)) > 0) {
                    writer.write(data, 0, len);
                }
                writer.flush();
            } catch (Exception e) {
                // A failed copy is answered as an error, and nothing is uploaded.
                e.printStackTrace();
                cache.delete();
                sendError(e.toString());
                return;
            } finally {
                // Both streams are closed on every path, including the early return on failure;
                // close errors are ignored.
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (Exception ignored) {
                    }
                }

                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception ignored) {
                    }
                }
            }

            String mimeType = context.getContentResolver().getType(uri);
            if (TextUtils.isEmpty(mimeType)) {
                builder.addFile(request.name, null, cache);
            } else {
                builder.addFile(request.name, mimeType, cache);
            }
            builder.progressListener = new CallbackAdapter(18, this);
        }

        if (request.indicator) {
            if (fileMode) {
                // File uploads get a cancelable, non-indeterminate dialog whose cancel button is
                // wired back to this task, and ProgressUpdater advances it.
                ProgressDialog.ProgressDialogBuilder progressBuilder = new ProgressDialog.ProgressDialogBuilder(context);
                progressBuilder.setMessage(R.string.uploading);
                progressBuilder.cancelable = true;
                progressBuilder.setProgress(100, false);
                progressBuilder.indeterminate = false;
                progressBuilder.showPercentage = false;
                progressBuilder.setNegativeButton(R.string.cancel);
                progressBuilder.negativeListener = new InputCallbackAdapter(11, this);
                progressDialog = progressBuilder.create();
            } else {
                // Plain requests show only the loading popup, and only when the content view is
                // found.
                View content = context.findViewById(com.mobile.auth.R.id.content);
                if (content != null) {
                    progressPopup = ViewHelper.showLoading(0, content);
                }
            }
        }

        // A dataType of "stream" uses a StreamBody and ResponseCallback, and anything else goes
        // through UploadCallback; both receive the cache file, which is null without fileMode.
        if ("stream".equals(request.dataType)) {
            call = builder.buildWith(new StreamBody(), null);
            call.enqueue(new ResponseCallback(this, 1, cache));
        } else {
            call = builder.build();
            call.enqueue(new UploadCallback(this, 1, cache));
        }
    }

}
