package app.bridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.image.ImageMap;
import app.jsbridge.JsCallback;
import app.notify.DispatchCallback;
import app.webview.CallbackAdapter;
import app.webview.ChoiceCallback;
import app.webview.InputCallbackAdapter;

import com.google.gson.reflect.TypeToken;
import com.lt.app.App;
import com.lt.app.PhotoViewCallback;
import com.lt.app.PresentActivity;
import com.lt.app.PresentResultListener;
import com.lt.app.ScanUtils;
import com.lt.app.ViewHelper;
import com.lt.plugin.EventListener;
import com.lt.plugin.HttpRequest;
import com.lt.plugin.IUPay;
import com.lt.plugin.IWx;
import com.lt.plugin.PluginContext;
import com.lt.plugin.ResultCallbacks;
import com.lt.plugin.ResultSender;
import com.lt.plugin.Tools;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Iterator;

import model.AliPayData;
import model.AppConfig;
import model.PayResponse;
import model.ResultRequest;
import model.ShareContent;
import model.UploadRequest;
import model.WxPayData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import web.BitmapLoader;

/**
 * The JS bridge host of one web view: a page message runs as the method of the same name of the
 * inner Bridge, and replies go back through JsCallback. (Not app.webview.FileChooser.)
 */
public final class FileChooser {
    public final WebView view;
    public final PayHandler payHandler;
    public Bridge bridge = null;

    public FileChooser(WebView view) {
        this.view = view;
        this.payHandler = new PayHandler(this);
    }

    /**
     * Runs one page message {"method": name, "args": {...}, "callbackId": id} as Bridge.name(args,
     * callback). An unknown method or a bad message is answered with status 99.
     */
    public void handleMessage(String message) {
        JsCallback callback = new JsCallback(view, null);
        try {
            JSONObject json = new JSONObject(message);
            callback = new JsCallback(view, json.isNull("callbackId") ? null : json.getString("callbackId"));
            JSONObject args = json.optJSONObject("args");
            Method method = Bridge.class.getMethod(json.getString("method"), JSONObject.class, JsCallback.class);
            new MethodInvoker(this, method, args != null ? args : new JSONObject(), callback).run();
        } catch (Exception e) {
            sendResult(99, e.toString(), callback, false);
        }
    }

    /**
     * Answers the page callback with {"code": code, "msg": msg} on the main thread.
     */
    public void sendResult(int code, String msg, JsCallback cb, boolean keep) {
        showResult((Activity) view.getContext(), code, msg, cb, keep);
    }

    /**
     * The static form of sendResult, for callers holding only the activity.
     */
    public static void showResult(Activity activity, int code, String msg, JsCallback cb, boolean keep) {
        if (cb == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("code", code);
            json.put("msg", msg);
            activity.runOnUiThread(new Notifier(json.toString(), cb, keep));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a success flag: status 0 with "true" or "false".
     */
    public static void sendStatus(FileChooser chooser, Boolean ok, JsCallback cb) {
        chooser.sendResult(0, String.valueOf(ok), cb, false);
    }

    /**
     * The methods pages call: each takes the call's args and its reply handle.
     */
    public final class Bridge {
        public final FileChooser chooser = FileChooser.this;

        public final PluginContext context() {
            return (PluginContext) view.getContext();
        }

        /** An HTTP request: {"a":1,"b":body} or {"a":2,"b":error}. */
        public void request(JSONObject args, JsCallback cb) {
            UploadTask.start(context(), false, Tools.fromJson(args.toString(), UploadRequest.class), cb);
        }

        /** Picks a file and uploads it; progress arrives as {"a":0,"b":loaded,"c":total}. */
        public void upload(JSONObject args, JsCallback cb) {
            UploadTask.start(context(), true, Tools.fromJson(args.toString(), UploadRequest.class), cb);
        }

        /** WeChat pay with an order from the maker's server. */
        public void wxPay(JSONObject args, JsCallback cb) {
            WxPayCallback callback = new WxPayCallback(this, ViewHelper.showLoading(0, view), view.getContext(), cb);
            order("gate/pay/wx/", args, new TypeToken<PayResponse<WxPayData>>() {}, new CallbackAdapter(8, callback));
        }

        /** Alipay with an order from the maker's server. */
        public void aliPay(JSONObject args, JsCallback cb) {
            AliPayCallback callback = new AliPayCallback(this, ViewHelper.showLoading(0, view), view.getContext(), cb);
            order("gate/pay/ali/", args, new TypeToken<PayResponse<AliPayData>>() {}, new CallbackAdapter(7, callback));
        }

        /** UnionPay through the UPay plug-in with a transaction number from the maker's server. */
        public void unionPay(JSONObject args, JsCallback cb) {
            IUPay pay = (IUPay) ResultSender.loadPlugin("UPay");
            if (pay == null) {
                Tools.notifyMissingPlugin(view.getContext(), "", "UPay");
                return;
            }
            UnionPayCallback callback = new UnionPayCallback(this, ViewHelper.showLoading(0, view), view.getContext(), cb, args, pay);
            order("gate/pay/union/", args, new TypeToken<PayResponse<String>>() {}, new InputCallbackAdapter(4, callback));
        }

        /**
         * Posts the page's order (its args, plus the app id) to path on the maker's server; the reply
         * {e, m, d} reaches callback. Without a server URL the callback gets nulls and nothing is sent.
         */
        public final void order(String path, JSONObject args, TypeToken token, HttpRequest.Callback callback) {
            App app = App.instance;
            String url = app.resolveUrl(path);
            if (TextUtils.isEmpty(url)) {
                callback.onComplete(null, null);
                return;
            }
            HttpRequest.FormBuilder form = new HttpRequest.FormBuilder();
            AppConfig config = app.config;
            form.addField("id", config != null ? String.valueOf(config.ltid) : "0");
            for (Iterator<String> keys = args.keys(); keys.hasNext(); ) {
                String key = keys.next();
                form.addField(key, args.optString(key));
            }
            HttpRequest request = HttpRequest.post(url, form);
            request.enqueue(callback, new ResultCallbacks(request, token, callback));
        }

        /** WeChat login: {"code": ...}, or the server's answer when a_wx_sec is set. */
        public void wxLogin(JSONObject args, JsCallback cb) {
            IWx wx = (IWx) ResultSender.loadPlugin("Wx");
            if (wx == null) {
                Tools.notifyMissingPlugin(view.getContext(), "", "Wx");
                return;
            }
            wx.login(view.getContext(), new DispatchCallback(4, new WeChatAuthCallback(this, cb)));
        }

        /** Size in bytes of the cache dirs, as a decimal string. */
        public void getCacheSize(JSONObject args, JsCallback cb) {
            new Thread(new CacheSizeTask(new WeChatAuthCallback(this, cb), new Handler(Looper.getMainLooper()))).start();
        }

        /** Empties the cache dirs, then answers with status 0. */
        public void clearCache(JSONObject args, JsCallback cb) {
            CacheUtils.clearCache(new WeChatAuthCallback(this, cb));
        }

        /** Saves each of args.uris in turn; "true" when all were saved, "false" at the first failure. */
        public void saveFiles(JSONObject args, JsCallback cb) {
            saveUri(args.optJSONArray("uris"), 0, cb, ViewHelper.showLoading(0, view));
        }

        /**
         * Saves uris[index] under its display name and goes on with the next one; http(s) URIs are
         * downloaded, other URIs are read through the content resolver.
         */
        public void saveUri(JSONArray uris, int index, JsCallback cb, LoadingPopup popup) {
            if (uris == null || index >= uris.length()) {
                popup.dismiss();
                sendStatus(chooser, uris != null, cb);
                return;
            }
            String uri = uris.optString(index);
            if (URLUtil.isHttpUrl(uri) || URLUtil.isHttpsUrl(uri)) {
                HttpRequest request = HttpRequest.get(uri);
                FileSaveCallback callback = new FileSaveCallback(this, uri, popup, cb, uris, index);
                request.enqueue(callback, new CallbackAdapter(request, 11, callback));
                return;
            }
            Context context = view.getContext();
            byte[] data = null;
            try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(uri))) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[16384];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
                data = out.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
            }
            String name = Tools.getFileName(context.getContentResolver(), Uri.parse(uri));
            Tools.saveBytes(context, data, name, new UriDismissRetryCallback(this, popup, cb, uris, index));
        }

        /** Saves the image args.data (base64 or a data: URL) to the gallery; "true" or "false". */
        public void saveImage(JSONObject args, JsCallback cb) {
            String data = args.optString("data");
            new WeChatAuthCallback(this, cb).onBitmap(ScanUtils.decodeBitmap(data.substring(data.indexOf(',') + 1)));
        }

        /**
         * Captures the page. With base64 the page gets the JPEG as {"base64": ...}; otherwise it is
         * saved, and with share also shared.
         */
        public void capture(JSONObject args, JsCallback cb) {
            ActionHelper.ActionOptions options = new ActionHelper.ActionOptions();
            options.cancelable = args.optBoolean("cancelable");
            options.share = args.optBoolean("share");
            if (args.optBoolean("base64")) {
                options.callback = new ImageResultCallback(this, cb, 0);
            }
            ActionHelper.runAction((BitmapLoader) view, options);
        }

        /** Shares text, a link, images or a file; target -1 (default) asks, see ShareDialog.start. */
        public void share(JSONObject args, JsCallback cb) {
            ShareDialog dialog = ShareDialog.show(view, Tools.fromJson(args.toString(), ShareContent.class), cb);
            if (dialog != null) {
                dialog.start(args.optInt("target", -1));
            }
        }

        /** A list of args.items; answers {"index": n} when closed, -1 without a choice. */
        public void showOptions(JSONObject args, JsCallback cb) {
            Context context = view.getContext();
            JSONArray items = args.optJSONArray("items");
            DialogResultListener listener = new DialogResultListener();
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            int padding = Tools.dp2px(context, 16);
            for (int i = 0; items != null && i < items.length(); i++) {
                TextView item = new TextView(context);
                item.setText(items.optString(i));
                item.setPadding(padding, padding, padding, padding);
                item.setTag(i);
                item.setOnClickListener(listener);
                layout.addView(item);
            }
            listener.index = -1;
            listener.callback = new BridgeCallback(chooser, cb);
            listener.dialog = new AlertDialog.Builder(context).setTitle(args.optString("title", null)).setView(layout).create();
            listener.dialog.setOnDismissListener(listener);
            listener.dialog.show();
        }

        /** Opens the photo viewer on the page's image list {"items":[{"url":..}],"share_text":..}. */
        public void photoView(JSONObject args, JsCallback cb) {
            new PhotoViewCallback(App.getConfig(), view.getContext()).onReceiveValue(args.toString());
        }

        /** Shows an image map; taps inside an area send {"event":"onAreaClick","name":...}. */
        public void imageMap(JSONObject args, JsCallback cb) {
            new ImageMapDialog(view, cb.callbackId).show(Tools.fromJson(args.toString(), ImageMap.class));
        }

        /** Asks for args.permissions: {"granted":..,"neverAskAgain":..}. */
        public void requestPermissions(JSONObject args, JsCallback cb) {
            JSONArray list = args.optJSONArray("permissions");
            String[] permissions = new String[list != null ? list.length() : 0];
            for (int i = 0; i < permissions.length; i++) {
                permissions[i] = list.optString(i);
            }
            context().requestPermissions(new ChoiceCallback(this, 3, cb), permissions);
        }

        /** Opens a present page (args is its model); its result string comes back as the reply. */
        public void present(JSONObject args, JsCallback cb) {
            PluginContext activity = context();
            activity.activityResultListener = new PresentResultListener(activity, new StringCallback(this, cb, false));
            activity.startActivityForResult(new Intent(activity, PresentActivity.class).putExtra("present_model", args.toString()), 234);
        }

        /**
         * Offers the APK at args.url as an update (args.msg), then answers status 0; confirming
         * downloads and installs it. A url that is not http(s) is refused with status 99.
         */
        public void update(JSONObject args, JsCallback cb) {
            String url = args.optString("url");
            if (!URLUtil.isHttpUrl(url) && !URLUtil.isHttpsUrl(url)) {
                sendResult(99, "url should start with http:// or https://", cb, false);
                return;
            }
            Context c = view.getContext();
            webview.UpdateChecker.confirm(c, args.optString("msg", c.getString(net.hangdeng.h5.R.string.newUpdateAvailable)),
                    new ResultCallbacks(new UpdateContextHolder(c), 4, url));
            sendResult(0, null, cb, false);
        }

        /** Scans a code through the Scan plug-in; see deliver. */
        public void scan(JSONObject args, JsCallback cb) {
            ScanUtils.startScan(context(), new StringResultCallback(this, Tools.fromJson(args.toString(), ResultRequest.class), cb));
        }

        /**
         * A plug-in call: args {"name", "method", "args"} runs name.method(args, context, listener);
         * the plug-in answers through BridgeCallback.
         */
        public void plugin(JSONObject args, JsCallback cb) throws Exception {
            // The licence (PluginContext.isPermitted) gates every plug-in: refused like a call that cannot run.
            if (!context().isPermitted()) {
                sendResult(99, view.getContext().getString(net.hangdeng.h5.R.string.m_n), cb, false);
                return;
            }
            String name = args.optString("name");
            Object plugin = ResultSender.loadPlugin(name);
            if (plugin == null) {
                Tools.notifyMissingPlugin(view.getContext(), "", name);
                return;
            }
            Method method = plugin.getClass().getMethod(args.optString("method"), JSONObject.class, PluginContext.class, EventListener.class);
            JSONObject params = args.optJSONObject("args");
            new com.lt.plugin.MethodInvoker(method, plugin, params != null ? params : new JSONObject(), context(), new BridgeCallback(chooser, cb)).run();
        }

        /**
         * A scan result: to the page when it asked for it (or when empty), otherwise opened as a URL.
         */
        public void deliver(String result, JsCallback cb, boolean needResult) {
            if (needResult || TextUtils.isEmpty(result)) {
                sendResult(0, result, cb, false);
            } else {
                ViewHelper.openUrl(view.getContext(), result, null, false);
            }
        }
    }
}
