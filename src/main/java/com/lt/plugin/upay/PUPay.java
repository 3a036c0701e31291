/*
 * Starts a UnionPay payment with the order's "tn" and "seType" fields (empty strings when missing)
 * and passes the result string on to the callback as the message.
 */
package com.lt.plugin.upay;

import com.lt.plugin.EventListener;
import com.lt.plugin.IUPay;
import com.lt.plugin.PluginContext;
import com.lt.plugin.ResultSender;
import com.unionpay.UnionPay;

import org.json.JSONObject;

/** 银联支付插件: code 0 when paid, else 1; the message is the outcome ("success", "fail" or "cancel"). */
public class PUPay implements IUPay {
    @Override
    public void pay(JSONObject order, PluginContext context, final EventListener callback) {
        UnionPay.startPay(context, order.optString("tn"), order.optString("seType"), new UnionPay.Listener() {
            @Override
            public void onPayResult(String result) {
                // Only "success" gives code 0; "fail", "cancel" or any other string gives 1.
                ResultSender.send("success".equals(result) ? 0 : 1, result, callback, false);
            }
        });
    }
}
