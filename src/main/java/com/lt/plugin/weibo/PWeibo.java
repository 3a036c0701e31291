/*
 * Shares a link to the Weibo app as a webpage card whose title comes from the arguments, with text
 * as both the card description and the post text. If the app is not installed, a toast appears and
 * nothing is sent. Otherwise the app is registered with the p_wb_key resource, and then the
 * message is built and sent.
 */
package com.lt.plugin.weibo;

import android.app.Activity;
import android.content.Context;

import com.lt.plugin.IWeibo;
import com.lt.plugin.Tools;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;

import java.util.UUID;

import net.hangdeng.h5.R;

/** 微博分享插件: the link goes to the Weibo app (app key p_wb_key) with text as its post. */
public class PWeibo implements IWeibo {
    @Override
    public void send(Context context, String title, String url, String text) {
        IWBAPI api = WBAPIFactory.createWBAPI(context);
        if (!api.isWBAppInstalled()) {
            Tools.showToast(context, R.string.p_wb_not_install);
            return;
        }
        api.registerApp(context, new AuthInfo(context, context.getString(R.string.p_wb_key), "", ""));
        WeiboMultiMessage message = new WeiboMultiMessage();
        message.textObject = new TextObject();
        message.textObject.text = text;
        WebpageObject page = new WebpageObject();
        // A new random id is made on each call, so every shared card has its own identity.
        page.identify = UUID.randomUUID().toString();
        page.title = title;
        page.description = text;
        page.actionUrl = url;
        message.mediaObject = page;
        // The cast requires the context to be an Activity; any other Context throws
        // ClassCastException here.
        api.shareMessage((Activity) context, message, true);
    }
}
