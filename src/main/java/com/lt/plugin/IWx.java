package com.lt.plugin;

import android.content.Context;

import business.BusinessViewRequest;

import channel.ChannelInfo;

import com.lt.app.App;
import com.lt.plugin.wx.ShareContent;

import subscribe.SubscribeRequest;
import wxapi.HmacSigner;
import wxapi.WxRequestData;

/**
 * WeChat plug-in (com.lt.plugin.wx.Wx). Each request answers its callback once with a code (0 ok)
 * and a message.
 */
public interface IWx {
    String getAppId();

    boolean isInstalled(App app);

    void share(ShareContent data, Context context, ResultCallback<Integer, String> callback);

    void pay(WxRequestData data, Context context, ResultCallback<Integer, String> callback);

    void login(Context context, ResultCallback<Integer, String> callback);

    /** channel is the corp id, extra the chat url. */
    void openCustomerServiceChat(ChannelInfo data, Context context, ResultCallback<Integer, String> callback);

    void subscribeMessage(SubscribeRequest data, Context context, ResultCallback<Integer, String> callback);

    /** mac is the mini program's user name, buffer its path, macLength its type (0-2). */
    void launchMiniProgram(HmacSigner data, Context context, ResultCallback<Integer, String> callback);

    void openBusinessView(BusinessViewRequest data, Context context, ResultCallback<Integer, String> callback);
}
