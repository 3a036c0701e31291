/*
 * Handles the server's reply to a WeChat Pay order request. It closes the loading popup first. On
 * success it copies the returned payment fields into a JSON object and hands it to the chooser's
 * pay handler. Otherwise it shows a toast and sends code 60 for server or network failures, or 70
 * when building the request fails.
 */
package app.bridge;

import android.content.Context;
import android.widget.Toast;

import java.io.Serializable;

import org.json.JSONObject;

public final class WxPayCallback implements com.lt.plugin.ResultCallback {
    public final FileChooser.Bridge parentCallback;
    public final LoadingPopup loadingDialog;
    public final Context context;
    public final app.jsbridge.JsCallback resultSink;

    public WxPayCallback(FileChooser.Bridge bridge, LoadingPopup dialog, Context appContext, app.jsbridge.JsCallback sink) {
        this.parentCallback = bridge;
        this.loadingDialog = dialog;
        this.context = appContext;
        this.resultSink = sink;
    }

    @Override
    public final void onResult(Object o, Serializable serializable) {
        model.PayResponse response = (model.PayResponse) o;
        Throwable error = (Exception) serializable;
        FileChooser chooser = parentCallback.chooser;
        loadingDialog.dismiss();
        Context ctx = context;
        app.jsbridge.JsCallback sink = resultSink;
        if (error == null && response != null) {
            // Success requires e to be 0 and a non-null payload d.
            if (response.e == 0 && response.d != null) {
                try {
                    JSONObject object = new JSONObject();
                    // d is cast on each put. A payload of another type throws ClassCastException
                    // at the first put, and the catch reports it as code 70.
                    object.put("appid", ((model.WxPayData) response.d).appid);
                    object.put("partnerid", ((model.WxPayData) response.d).partnerid);
                    object.put("prepayid", ((model.WxPayData) response.d).prepayid);
                    object.put("noncestr", ((model.WxPayData) response.d).noncestr);
                    // The Java field is package_ because package is a keyword; the JSON key stays
                    // package.
                    object.put("package", ((model.WxPayData) response.d).package_);
                    object.put("timestamp", ((model.WxPayData) response.d).timestamp);
                    object.put("sign", ((model.WxPayData) response.d).sign);
                    chooser.payHandler.wxPay(object, sink);
                    return;
                } catch (Exception ex) {
                    Toast.makeText(ctx, "System Error", Toast.LENGTH_LONG).show();
                    chooser.sendResult(70, "System Error", sink, false);
                    return;
                }
            }
            Toast.makeText(ctx, response.m, Toast.LENGTH_LONG).show();
            // The server rejected the order, so its message m is shown and returned with code 60.
            chooser.sendResult(60, response.m, sink, false);
            return;
        }
        String message;
        if (error != null) {
            message = error.getMessage();
        } else {
            // With neither a response nor an error, a generic network message is reported.
            message = "Network Error";
        }
        Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
        chooser.sendResult(60, message, sink, false);
    }
}
