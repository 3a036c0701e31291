/*
 * Bridges the app's plugin interface to the WeChat OpenSDK. A shared static cache keeps one IWXAPI
 * per app id, and registerApi keeps only the most recently registered one active. Every action
 * first gets an API through registerApi, or through getInstalledApi, which also checks that the
 * app is installed. It then builds an SDK request and registers the caller's callback under a
 * fixed key in WxEntryActivity before sending. Failures before sending are reported through the
 * callback with code 100 or 200, or pass silently in share. A failed send only shows a toast.
 */
package com.lt.plugin.wx;

import channel.ChannelInfo;

import android.content.Context;
import android.text.TextUtils;

import com.lt.app.App;
import com.lt.plugin.IWx;
import com.lt.plugin.ResultCallback;
import com.lt.plugin.Tools;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import business.BusinessViewRequest;

import java.util.HashMap;

import net.hangdeng.h5.R;

import subscribe.SubscribeRequest;
import wxapi.HmacSigner;
import wxapi.WxEntryActivity;
import wxapi.WxRequestData;

public class Wx implements IWx {
    /**
     * Keyed by app id. Entries stay after they are unregistered, so they can be registered again
     * later without creating a new instance.
     */
    public static final HashMap<String, IWXAPI> registeredApis = new HashMap<>(2);
    /**
     * Set once, from the package name of the first non-null context passed to registerApi, and
     * never changed afterwards.
     */
    public static String payResponseAction;

    /**
     * Returns a registered API for wxId, or for the id in resources when wxId is empty. It returns
     * null when no id is known, or when registration fails, which also shows a toast. A null
     * context only looks up the cache and registers nothing.
     */
    public static IWXAPI registerApi(Context context, String wxId) {
        if (TextUtils.isEmpty(wxId) && context != null) {
            wxId = context.getString(R.string.p_wx_id);
        }

        if (TextUtils.isEmpty(wxId)) {
            return null;
        }

        if (context == null) {
            // Without a context no API can be created, so only an id that was already cached and
            // registered can be returned here.
            return registeredApis.get(wxId);
        }

        if (payResponseAction == null) {
            payResponseAction = context.getPackageName() + ".WX_PAY_RESP";
        }

        // Every cached API is unregistered first, including the one about to be reused. For
        // example, registering "A" and then "B" leaves only "B" registered, and asking for "A"
        // again re-registers "A".
        for (IWXAPI api : registeredApis.values()) {
            api.unregisterApp();
        }

        // A new API is built on the application context with signature checking off. A cached
        // instance is reused instead of creating another one.
        IWXAPI api = registeredApis.containsKey(wxId) ? registeredApis.get(wxId) : WXAPIFactory.createWXAPI(context.getApplicationContext(), wxId, false);

        if (api != null && api.registerApp(wxId)) {
            // Records which id is now active, so getAppId reflects the last successful
            // registration.
            WxEntryActivity.appId = wxId;
            registeredApis.put(wxId, api);
            return api;
        }

        Tools.showToast(context, "微信 " + wxId + " 注册失败");

        return null;
    }

    /**
     * Like registerApi, but reports both failure cases through a toast and resultCallback code 100
     * with the shown message. The callback may be null.
     */
    public static IWXAPI getInstalledApi(Context context, String wxId, ResultCallback resultCallback) {
        IWXAPI api = registerApi(context, wxId);

        if (api == null) {

            String msg = context.getString(R.string.p_wx_no_config);
            Tools.showToast(context, msg);
            if (resultCallback != null) {
                resultCallback.onResult(100, msg);
            }
            return null;
        }

        if (!api.isWXAppInstalled()) {
            String msg = context.getString(R.string.p_wx_not_install);
            Tools.showToast(context, msg);
            if (resultCallback != null) {
                resultCallback.onResult(100, msg);
            }
            return null;
        }

        return api;
    }

    @Override
    public final String getAppId() {
        return WxEntryActivity.appId;
    }

    @Override
    public final boolean isInstalled(App app) {
        // Registers the default id as a side effect, which unregisters any other id that is
        // currently active.
        IWXAPI api = registerApi(app, null);
        return api != null && api.isWXAppInstalled();
    }

    @Override
    public final void share(ShareContent data, Context context, ResultCallback<Integer, String> callback) {
        // Uses the default id. No config gives an early return without a toast from here and
        // without calling the callback.
        IWXAPI api = registerApi(context, null);
        if (api == null) {
            return;
        }

        WXMediaMessage.IMediaObject mediaObject = null;

        final Object content = data.mediaObject;

        if (content instanceof ShareContent.TextContent) {
            final ShareContent.TextContent textContent = (ShareContent.TextContent) content;
            WXTextObject textObject = new WXTextObject();
            textObject.text = textContent.text;
            mediaObject = textObject;
        } else if (content instanceof ShareContent.WebpageContent) {
            final ShareContent.WebpageContent webContent = (ShareContent.WebpageContent) content;
            WXWebpageObject webpageObject = new WXWebpageObject();
            webpageObject.webpageUrl = webContent.url;
            mediaObject = webpageObject;
        } else if (content instanceof ShareContent.ImageContent) {
            final ShareContent.ImageContent imageContent = (ShareContent.ImageContent) content;
            WXImageObject imageObject = new WXImageObject();
            // With an empty path the image object carries no image at all, because imageData is
            // explicitly null.
            if (!TextUtils.isEmpty(imageContent.imagePath)) {
                imageObject.imagePath = imageContent.imagePath;
            } else {
                imageObject.imageData = null;
            }

            mediaObject = imageObject;
        } else if (content instanceof ShareContent.MusicContent) {
            final ShareContent.MusicContent musicContent = (ShareContent.MusicContent) content;
            WXMusicObject musicObject = new WXMusicObject();
            // The low-band URLs simply reuse the normal URLs. The video case below does the same.
            musicObject.musicLowBandDataUrl = musicObject.musicDataUrl = musicContent.musicDataUrl;
            musicObject.musicLowBandUrl = musicObject.musicUrl = musicContent.musicUrl;
            musicObject.songAlbumUrl = musicContent.songAlbumUrl;
            musicObject.songLyric = musicContent.songLyric;
            mediaObject = musicObject;
        } else if (content instanceof ShareContent.VideoContent) {
            final ShareContent.VideoContent videoContent = (ShareContent.VideoContent) content;
            WXVideoObject videoObject = new WXVideoObject();
            videoObject.videoUrl = videoObject.videoLowBandUrl = videoContent.videoUrl;
            mediaObject = videoObject;
        } else if (content instanceof ShareContent.MiniProgramContent) {
            final ShareContent.MiniProgramContent miniProgramContent = (ShareContent.MiniProgramContent) content;
            WXMiniProgramObject miniProgram = new WXMiniProgramObject();

            miniProgram.webpageUrl = miniProgramContent.webpageUrl; // 兼容低版本的网页链接
            miniProgram.miniprogramType = miniProgramContent.miniprogramType;// 正式版:0，测试版:1，体验版:2
            miniProgram.userName = miniProgramContent.userName;     // 小程序原始id
            miniProgram.path = miniProgramContent.path;            //小程序页面路径；
            miniProgram.withShareTicket = miniProgramContent.withShareTicket;
            mediaObject = miniProgram;
        }

        // Reached when mediaObject was null or of an unknown type. The share is dropped with no
        // callback.
        if (mediaObject == null) {
            return;
        }

        final WXMediaMessage msg = new WXMediaMessage(mediaObject);
        msg.title = data.title;
        msg.description = data.description;

        if (data.thumbImage != null) {
            msg.setThumbImage(data.thumbImage);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The millisecond timestamp keeps the transaction ids of successive requests distinct.
        req.transaction = "ltapp" + System.currentTimeMillis();
        req.message = msg;
        req.scene = data.timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

        // mini program messages are always sent to a chat
        if (content instanceof ShareContent.MiniProgramContent) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }

        // Registered before sendReq so that it is in place before any response comes back. A later
        // share replaces it under the same key.
        WxEntryActivity.registerCallback("cb_Share", callback);

        // A false result shows a toast only. The registered callback is left in place and is not
        // invoked here.
        if (!api.sendReq(req)) {
            Tools.showToast(context, R.string.p_wx_send_failed);
        }
    }

    @Override
    public final void pay(WxRequestData data, Context context, ResultCallback<Integer, String> callback) {
        // Pays with the app id carried in the request, so a pay can switch the active registration
        // away from the default id.
        IWXAPI api = getInstalledApi(context, data.appId, callback);
        if (api == null) {
            return;
        }

        PayReq payReq = new PayReq();
        payReq.appId = data.appId;
        payReq.partnerId = data.partnerId;
        payReq.prepayId = data.prepayId;
        payReq.nonceStr = data.nonceStr;
        payReq.timeStamp = data.timeStamp;
        payReq.packageValue = data.packageValue;
        payReq.sign = data.sign;
        // Tags the request with "wxPay" before it is sent.
        payReq.extData = "wxPay";

        WxEntryActivity.registerCallback("cb_Pay", callback);
        if (!api.sendReq(payReq)) {
            Tools.showToast(context, R.string.p_wx_send_failed);
        }
    }

    @Override
    public final void login(Context context, ResultCallback<Integer, String> callback) {
        IWXAPI api = getInstalledApi(context, null, callback);
        if (api == null) {
            return;
        }

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The state is the current time in milliseconds, so each login request gets a fresh value.
        req.state = String.valueOf(System.currentTimeMillis());
        WxEntryActivity.registerCallback("cb_Login", callback);
        if (!api.sendReq(req)) {
            Tools.showToast(context, R.string.p_wx_send_failed);
        }
    }

    @Override
    public final void openCustomerServiceChat(ChannelInfo data, Context context, ResultCallback<Integer, String> callback) {
        IWXAPI api = getInstalledApi(context, null, callback);
        if (api == null) {
            return;
        }

        WXOpenCustomerServiceChat.Req request = new WXOpenCustomerServiceChat.Req();
        // The channel field carries the corp id and the extra field carries the chat URL. Both are
        // cast to String, so other types throw ClassCastException.
        request.corpId = (String) data.channel;
        request.url = (String) data.extra;

        WxEntryActivity.registerCallback("cb_OpenCustomerServiceChat", callback);

        if (!api.sendReq(request)) {
            Tools.showToast(context, R.string.p_wx_send_failed);
        }
    }

    @Override
    public final void subscribeMessage(SubscribeRequest data, Context context, ResultCallback<Integer, String> callback) {
        IWXAPI api = getInstalledApi(context, null, callback);

        if (api == null) {
            return;
        }

        SubscribeMessage.Req req = new SubscribeMessage.Req();
        req.templateID = data.templateId;
        req.scene = data.scene;
        // The reserved field is sent as an empty string rather than left unset.
        req.reserved = "";

        WxEntryActivity.registerCallback("cb_SubscribeMsg", callback);
        if (!api.sendReq(req)) {
            Tools.showToast(context, R.string.p_wx_send_failed);
        }
    }

    @Override
    public final void launchMiniProgram(HmacSigner data, Context context, ResultCallback<Integer, String> callback) {
        IWXAPI api = getInstalledApi(context, null, callback);

        if (api == null) {
            return;
        }

        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        // The mac field supplies the mini program user name and buffer supplies the page path.
        req.userName = (String) data.mac;
        req.path = (String) data.buffer;
        // Out-of-range types fall back to 0. For example, 1 stays 1, while 3 or -1 becomes 0.
        req.miniprogramType = data.macLength < 0 || data.macLength > 2 ? 0 : data.macLength; //正式0，测试1，体验2

        WxEntryActivity.registerCallback("cb_LaunchMiniProgram", callback);
        if (!api.sendReq(req)) {
            Tools.showToast(context, R.string.p_wx_send_failed);
        }
    }

    @Override
    public final void openBusinessView(BusinessViewRequest data, Context context, ResultCallback<Integer, String> callback) {
        IWXAPI api = getInstalledApi(context, null, callback);

        if (api == null) {
            return;
        }

        // minimum WeChat API level that supports the business view
        if (api.getWXAppSupportAPI() < Build.OPEN_BUSINESS_VIEW_SDK_INT) {
            if (callback != null) {
                // Reported with code 200, unlike the code 100 failures from getInstalledApi, and
                // no toast is shown here.
                callback.onResult(200, "wechat app version not support");
            }
            return;
        }

        WXOpenBusinessView.Req req = new WXOpenBusinessView.Req();
        req.businessType = data.businessType;
        req.query = data.query;

        WxEntryActivity.registerCallback("cb_OpenBusinessView", callback);
        if (!api.sendReq(req)) {
            Tools.showToast(context, R.string.p_wx_send_failed);
        }
    }
}
