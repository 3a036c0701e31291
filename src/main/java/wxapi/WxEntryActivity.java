/*
 * Receives WeChat OpenSDK traffic for the app. onCreate and onNewIntent get an IWXAPI for the
 * static appId and pass it the intent, which calls back into onReq or onResp. onReq opens an
 * http(s) URL carried by a show-message request. onResp maps each response type to a one-shot
 * callback in the static map, builds a result code and message, and invokes the callback. Both
 * handlers finish the activity, and appId must be set before the activity starts.
 */
package wxapi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.lt.plugin.ResultCallback;
import com.lt.plugin.Tools;
import com.lt.plugin.wx.Wx;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class WxEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Shared by all instances; each key is removed when its response arrives, so a registration
     * serves exactly one result.
     */
    public static final HashMap<String, ResultCallback<Integer, String>> callbacks = new HashMap<>(2);

    /**
     * Passing a null callback unregisters the key instead of storing null.
     */
    public static void registerCallback(String key, ResultCallback<Integer, String> callback) {
        if (callback == null) {
            callbacks.remove(key);
        } else {
            callbacks.put(key, callback);
        }
    }
    
    public static String appId;
    /**
     * Holds the messageExt of the last show-message request, whatever its content.
     */
    public static String launchUrl;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The null-context lookup is tried first, and this activity is passed as context only when
        // that returns null; if both return null, the intent is not handled.
        IWXAPI api = Wx.registerApi(null, appId);
        if (api == null) {
            api = Wx.registerApi(this, appId);
        }
        if (api != null) {
            api.handleIntent(getIntent(), this);
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent consistent with the intent being handled.
        setIntent(intent);
        IWXAPI api = Wx.registerApi(null, appId);
        if (api == null) {
            api = Wx.registerApi(this, appId);
        }
        if (api != null) {
            api.handleIntent(intent, this);
        }
    }

    /**
     * 接收从微信发来的请求
     *
     * @param baseReq
     */

    @Override
    public final void onReq(BaseReq baseReq) {
        // The instanceof check guards the cast for a show-message request.
        if (baseReq.getType() == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX && baseReq instanceof ShowMessageFromWX.Req) {
            ShowMessageFromWX.Req req = (ShowMessageFromWX.Req) baseReq;
            WXMediaMessage msg = req.message;
            if (msg != null) {
                String url = launchUrl = msg.messageExt;
                Uri uri = null;
                // launchUrl is set to messageExt even when that value is empty or not http(s).
                // Only http and https URLs become a Uri; otherwise openUrl receives null.
                if (!TextUtils.isEmpty(url) && (URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url))) {
                    uri = Uri.parse(url);
                }
                Tools.openUrl(this, uri, null);
            }
        }
        // Every request, handled or not, closes the activity.
        finish();
    }

    /**
     * 处理微信返回的结果
     *
     * @param baseResp
     */

    @Override
    public final synchronized void onResp(BaseResp baseResp) {
        ResultCallback<Integer, String> callback;
        boolean success;
        int resultCode;
        String message = null;
        // Login, business view and customer service report failure as 100; share, pay, subscribe
        // and mini program report it as 1; success is always 0.
        switch (baseResp.getType()) {
            case ConstantsAPI.COMMAND_SENDAUTH: //登录授权
                callback = callbacks.remove("cb_Login");
                SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
                // On success the message is the authorisation code, otherwise the SDK error
                // string.
                if (success = (authResp.errCode == BaseResp.ErrCode.ERR_OK)) {
                    message = authResp.code;
                } else {
                    message = authResp.errStr;
                }
                resultCode = success ? 0 : 100;
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX: //分享
                callback = callbacks.remove("cb_Share");
                // Share leaves message null in both outcomes.
                success = baseResp.errCode == BaseResp.ErrCode.ERR_OK;
                resultCode = success ? 0 : 1;
                break;
            case ConstantsAPI.COMMAND_PAY_BY_WX: //支付
                callback = callbacks.remove("cb_Pay");
                success = baseResp.errCode == BaseResp.ErrCode.ERR_OK;
                resultCode = success ? 0 : 1;
                // Payment results are also broadcast with the success flag and a JSON object of
                // errCode and errStr, and the same JSON becomes the callback message.
                Intent intent = new Intent(Wx.payResponseAction);
                intent.putExtra("k_SUCCESS", success);
                HashMap map = new HashMap(2);
                map.put("errCode", baseResp.errCode);
                map.put("errStr", baseResp.errStr);
                intent.putExtra("k_MESSAGE", message = Tools.toJson(map));
                Tools.dispatchIntent(this, intent);
                break;
            case ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE: //订阅消息
                callback = callbacks.remove("cb_SubscribeMsg");
                if (success = (baseResp.errCode == BaseResp.ErrCode.ERR_OK)) {
                    try {
                        SubscribeMessage.Resp resp = (SubscribeMessage.Resp) baseResp;
                        // A response with OK errCode but an action other than confirm is still
                        // reported as a failure, with the action as message.
                        if ("confirm".equals(resp.action)) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("openid", resp.openId);
                            jsonObject.put("template_id", resp.templateID);
                            jsonObject.put("scene", resp.scene);
                            message = jsonObject.toString();
                        } else {
                            message = resp.action;
                            success = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        message = "invalid resp";
                        success = false;
                    }
                } else {
                    // For example errCode -2 with a null errStr gives "errCode: -2, errStr: null".
                    message = "errCode: " + baseResp.errCode + ", errStr: " + baseResp.errStr;
                }
                resultCode = success ? 0 : 1;
                break;
            case ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM: //打开小程序
                callback = callbacks.remove("cb_LaunchMiniProgram");
                if (success = (baseResp.errCode == BaseResp.ErrCode.ERR_OK)) {
                    try {
                        WXLaunchMiniProgram.Resp resp = (WXLaunchMiniProgram.Resp) baseResp;
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("ext_msg", resp.extMsg);
                        jsonObject.put("open_id", resp.openId);
                        message = jsonObject.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                        message = "invalid resp";
                        success = false;
                    }
                } else {
                    message = "errCode: " + baseResp.errCode + ", errStr: " + baseResp.errStr;
                }
                resultCode = success ? 0 : 1;
                break;
            case ConstantsAPI.COMMAND_OPEN_BUSINESS_VIEW: //打开业务视图
                callback = callbacks.remove("cb_OpenBusinessView");
                WXOpenBusinessView.Resp resp = (WXOpenBusinessView.Resp) baseResp;
                // On success the message is JSON of businessType and extMsg, otherwise the raw
                // errStr.
                if (success = resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    HashMap viewResult = new HashMap(2);
                    viewResult.put("businessType", resp.businessType);
                    viewResult.put("extMsg", resp.extMsg);
                    message = Tools.toJson(viewResult);
                } else {
                    message = resp.errStr;
                }
                resultCode = success ? 0 : 100;
                break;
            case ConstantsAPI.COMMAND_OPEN_CUSTOMER_SERVICE_CHAT: //打开客服会话
                callback = callbacks.remove("cb_OpenCustomerServiceChat");
                WXOpenCustomerServiceChat.Resp chatResp = (WXOpenCustomerServiceChat.Resp) baseResp;
                success = chatResp.errCode == BaseResp.ErrCode.ERR_OK;
                if (success) {
                    // Success yields an empty string rather than null, unlike the share branch.
                    message = "";
                } else {
                    message = chatResp.errStr;
                }
                resultCode = success ? 0 : 100;
                break;
            // Unknown response types fire no callback; the activity still finishes below.
            default:
                callback = null;
                resultCode = 0;
                break;
        }
        // With no callback registered for the key, the computed result is discarded.
        if (callback != null) {
            callback.onResult(resultCode, message);
        }
        finish();
    }
}
