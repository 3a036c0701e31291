/*
 * Serves one JS request through three listener roles. A loaded bitmap is saved with
 * Tools.saveBitmap, and ImageResultCallback kind 1 reports the outcome. A WeChat login result
 * either goes back to the page as JSON, or, when the a_wx_sec flag is set and login succeeded, its
 * code is posted to the gate/wxlogin/ endpoint and NotificationCallback answers the page. onDone
 * sends a plain success.
 */
package app.bridge;

import android.graphics.Bitmap;
import android.text.TextUtils;

import web.BitmapLoader;
import app.notify.NotificationCallback;
import app.webview.InputCallbackAdapter;

import com.lt.app.App;
import com.lt.plugin.HttpRequest;
import com.lt.plugin.Tools;

import java.util.HashMap;

import net.hangdeng.h5.R;

public final class WeChatAuthCallback implements BitmapLoader.BitmapListener, WeChatLogin.LoginListener, CacheUtils.DoneListener {
    public final FileChooser.Bridge owner;
    public final app.jsbridge.JsCallback request;

    public WeChatAuthCallback(FileChooser.Bridge bridge, app.jsbridge.JsCallback jsCallback) {
        this.owner = bridge;
        this.request = jsCallback;
    }

    @Override
    public void onBitmap(Bitmap bitmap) {
        FileChooser.Bridge bridge = owner;
        Tools.saveBitmap(bridge.chooser.view.getContext(), bitmap, new ImageResultCallback(bridge, request, 1));
    }

    public void onLoginResult(int status, String result) {
        int ok;
        // Status 0 means login succeeded; ok turns that into a flag for the checks below.
        if (status == 0) {
            ok = 1;
        } else {
            ok = 0;
        }
        boolean secure = App.getBool(R.bool.a_wx_sec);
        FileChooser.Bridge bridge = owner;
        app.jsbridge.JsCallback jsCallback = request;
        if (secure && ok != 0) {
            // exchange the login code on the server instead of handing it to the page
            App app = App.instance;
            NotificationCallback callback = new NotificationCallback(bridge, result, jsCallback, 1);
            String url = app.resolveUrl("gate/wxlogin/");
            // No endpoint URL could be resolved, so the callback is told at once, with no response
            // and no error.
            if (TextUtils.isEmpty(url)) {
                callback.onResult(null, null);
                return;
            }
            HttpRequest.FormBuilder form = new HttpRequest.FormBuilder();
            model.AppConfig config = app.config;
            // The app id falls back to "0" when no config is loaded.
            form.addField("id", config != null ? String.valueOf(config.ltid) : "0");
            form.addField("code", result);
            HttpRequest httpRequest = HttpRequest.post(url, form);
            InputCallbackAdapter adapter = new InputCallbackAdapter(5, callback);
            httpRequest.enqueue(adapter, new InputCallbackAdapter(httpRequest, adapter));
            return;
        }
        FileChooser chooser = bridge.chooser;
        // On failure the result string passes through as-is. On success it is wrapped as JSON
        // under the key code.
        if (ok != 0) {
            HashMap params = new HashMap<>(1);
            params.put("code", result);
            result = Tools.toJson(params);
        }
        chooser.sendResult(status, result, jsCallback, false);
    }

    @Override
    public void onDone() {
        // Completion carries no data: code 0 and a null message.
        owner.chooser.sendResult(0, null, request, false);
    }
}
