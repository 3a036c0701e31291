package app.bridge;

import android.app.Activity;
import android.content.Context;

import app.jsbridge.JsCallback;
import app.notify.DispatchCallback;

import com.alipay.sdk.app.PayTask;
import com.lt.plugin.IWx;
import com.lt.plugin.ResultSender;
import com.lt.plugin.Tools;

import java.util.Map;

import org.json.JSONObject;

import wxapi.WxRequestData;

/**
 * Hands a server order to WeChat's plug-in or the Alipay SDK; their result (code, message) goes to
 * the page.
 */
public final class PayHandler {
    public final FileChooser chooser;

    public PayHandler(FileChooser chooser) {
        this.chooser = chooser;
    }

    /** Pays with the WeChat order fields of object through the Wx plug-in. */
    public void wxPay(JSONObject object, JsCallback cb) throws Exception {
        Context context = chooser.view.getContext();
        IWx wx = (IWx) ResultSender.loadPlugin("Wx");
        if (wx == null) {
            Tools.notifyMissingPlugin(context, "", "Wx");
            return;
        }
        WxRequestData data = new WxRequestData();
        data.appId = object.getString("appid");
        data.partnerId = object.getString("partnerid");
        data.prepayId = object.getString("prepayid");
        data.nonceStr = object.getString("noncestr");
        data.packageValue = object.getString("package");
        data.timeStamp = object.getString("timestamp");
        data.sign = object.getString("sign");
        wx.pay(data, context, new DispatchCallback(3, new IndexedCallback(chooser.bridge, cb, 0)));
    }

    /**
     * Pays object.orderString with the Alipay SDK; as with WeChat the page gets 0 when paid
     * (resultStatus 9000), else 1, with the SDK's result as JSON.
     */
    public void aliPay(JSONObject object, JsCallback cb) throws Exception {
        Activity activity = (Activity) chooser.view.getContext();
        String orderString = object.getString("orderString");
        DispatchCallback done = new DispatchCallback(3, new IndexedCallback(chooser.bridge, cb, 0));
        // payV2 waits for the payment to end, so it runs off the main thread
        new Thread(() -> {
            Map<String, String> result = new PayTask(activity).payV2(orderString, true);
            done.onResult("9000".equals(result.get("resultStatus")) ? 0 : 1, Tools.toJson(result));
        }).start();
    }
}
