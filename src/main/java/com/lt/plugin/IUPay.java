package com.lt.plugin;

import org.json.JSONObject;

/** 银联支付插件: order {tn, seType}; the outcome goes to callback. */
public interface IUPay {
    void pay(JSONObject order, PluginContext context, EventListener callback);
}
