/*
 * Handles the server's reply to an Alipay order request. It closes the loading popup first. It
 * then either hands the returned order string to the chooser's pay handler, or shows a toast and
 * reports the failure to the page through the JS callback. Code 60 is used for server and network
 * failures, and 70 for errors while building the pay request.
 */
package app.bridge;

import android.content.Context;
import android.widget.Toast;

import java.io.Serializable;

import org.json.JSONObject;

public final class AliPayCallback implements com.lt.plugin.ResultCallback {
    public final FileChooser.Bridge parentCallback;
    public final LoadingPopup loadingDialog;
    public final Context context;
    public final app.jsbridge.JsCallback resultSink;

    public AliPayCallback(FileChooser.Bridge bridge, LoadingPopup dialog, Context appContext, app.jsbridge.JsCallback sink) {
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
        // Dismissed before any branch, so the popup closes on the success path and on every
        // failure path alike.
        loadingDialog.dismiss();
        Context ctx = context;
        app.jsbridge.JsCallback sink = resultSink;
        if (error == null && response != null) {
            // A reply counts as success only when e is 0 and a payload d is present; d is then
            // cast to the Alipay data type.
            if (response.e == 0 && response.d != null) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("orderString", ((model.AliPayData) response.d).orderString);
                    chooser.payHandler.aliPay(object, sink);
                    return;
                } catch (Exception ex) {
                    Toast.makeText(ctx, "System Error", Toast.LENGTH_LONG).show();
                    // Reached on a JSON error or a payload of the wrong type, because the cast
                    // sits inside the try.
                    chooser.sendResult(70, "System Error", sink, false);
                    return;
                }
            }
            // The server rejected the order, so its message m is both shown and sent back with
            // code 60.
            Toast.makeText(ctx, response.m, Toast.LENGTH_LONG).show();
            chooser.sendResult(60, response.m, sink, false);
            return;
        }
        String message;
        if (error != null) {
            message = error.getMessage();
        } else {
            // With neither a response nor an error, a generic network message is used.
            message = "Network Error";
        }
        Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
        chooser.sendResult(60, message, sink, false);
    }
}
