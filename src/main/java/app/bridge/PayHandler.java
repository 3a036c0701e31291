package app.bridge;

import android.content.Context;

import app.jsbridge.JsCallback;
import app.notify.DispatchCallback;

import com.lt.plugin.IWx;
import com.lt.plugin.ResultSender;
import com.lt.plugin.Tools;

import org.json.JSONObject;

import wxapi.WxRequestData;

/**
 * Hands a server order to the payment plug-ins; their result (code, message) goes to the page.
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

    /** Pays with object.orderString through the AliPay plug-in (a plug-in call of its pay method). */
    public void aliPay(JSONObject object, JsCallback cb) throws Exception {
        JSONObject call = new JSONObject();
        call.put("name", "AliPay");
        call.put("method", "pay");
        call.put("args", object);
        chooser.bridge.plugin(call, cb);
    }
}
