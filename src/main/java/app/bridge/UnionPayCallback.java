/*
 * Handles the server's reply to a UnionPay order request. It closes the loading popup first. On
 * success it builds a request from the returned transaction number and the original order's
 * seType, and starts payment through the IUPay client; ItemResultCallback receives the outcome. On
 * failure it shows a toast and reports code 60 for server or network errors, or 70 when building
 * the request fails.
 */
package app.bridge;

import android.content.Context;
import android.widget.Toast;

import com.lt.plugin.IUPay;

import java.io.Serializable;

import org.json.JSONObject;

public final class UnionPayCallback implements com.lt.plugin.ResultCallback {
    public final FileChooser.Bridge parentCallback;
    public final LoadingPopup loadingDialog;
    public final Context context;
    public final app.jsbridge.JsCallback resultSink;
    public final JSONObject orderJson;
    public final IUPay payClient;

    public UnionPayCallback(FileChooser.Bridge bridge, LoadingPopup dialog, Context appContext, app.jsbridge.JsCallback sink, JSONObject object, IUPay pay) {
        this.parentCallback = bridge;
        this.loadingDialog = dialog;
        this.context = appContext;
        this.resultSink = sink;
        this.orderJson = object;
        this.payClient = pay;
    }

    @Override
    public final void onResult(Object o, Serializable serializable) {
        JSONObject object = orderJson;
        IUPay pay = payClient;
        model.PayResponse response = (model.PayResponse) o;
        Throwable error = (Exception) serializable;
        FileChooser.Bridge bridge = parentCallback;
        FileChooser chooser = bridge.chooser;
        loadingDialog.dismiss();
        Context ctx = context;
        app.jsbridge.JsCallback sink = resultSink;
        if (error == null && response != null) {
            // Success requires e to be 0 and a non-null payload d; d is sent as-is as the
            // transaction number tn.
            if (response.e == 0 && response.d != null) {
                try {
                    JSONObject object1 = new JSONObject();
                    object1.put("tn", response.d);
                    // Taken from the order JSON given to the constructor; optString does not throw
                    // when the key is missing.
                    object1.put("seType", object.optString("seType"));
                    // The view's context must be a PluginContext. Any other context type throws
                    // ClassCastException, which the catch reports as code 70.
                    pay.pay(object1, (com.lt.plugin.PluginContext) chooser.view.getContext(), new ItemResultCallback(bridge, sink));
                    return;
                } catch (Exception ex) {
                    Toast.makeText(ctx, "System Error", Toast.LENGTH_LONG).show();
                    chooser.sendResult(70, "System Error", sink, false);
                    return;
                }
            }
            // The server rejected the order, so its message m is shown and returned with code 60.
            Toast.makeText(ctx, response.m, Toast.LENGTH_LONG).show();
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
