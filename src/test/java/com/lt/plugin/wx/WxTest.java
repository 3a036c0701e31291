/*
 * Exercises the Wx plugin both directly and through WXEntryActivity, the activity that receives
 * WeChat's answers. Each test clears Wx.registeredApis and builds a context whose resources return
 * "wxid" for R.string.p_wx_id, so the plugin sees an app id. The WeChat app is faked by installing
 * a package with a chosen open SDK level into the shadow package manager. Plugin calls record
 * their answers in got as "name code msg" strings, so a single assertion can check that every kind
 * of response reached its own pending callback exactly once.
 */
package com.lt.plugin.wx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import business.BusinessViewRequest;
import channel.ChannelInfo;

import com.lt.plugin.ResultCallback;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.ArrayList;
import java.util.List;

import net.hangdeng.h5.R;
import net.hangdeng.h5.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowToast;

import server.MakerServer;
import subscribe.SubscribeRequest;
import testing.Page;
import testing.RecordingWebView;
import wxapi.HmacSigner;
import wxapi.WxRequestData;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class WxTest {
    final Application app = RuntimeEnvironment.getApplication();
    final List<String> got = new ArrayList<>();
    final Wx wx = new Wx();
    Context context;
    MakerServer server;

    @Before
    public void start() {
        // registeredApis is static, so without clearing it, an API registered in an earlier test
        // would carry over into this one.
        Wx.registeredApis.clear();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the maker's build sets p_wx_id (empty in the shipped app)
        Resources r = activity.getResources();
        // Only getString is overridden, and only for p_wx_id; every other id goes to resources
        // built from the activity's own assets and configuration.
        Resources res = new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == R.string.p_wx_id ? "wxid" : super.getString(id);
            }
        };
        // The wrapper swaps in the patched resources; every other call is passed to the activity.
        context = new ContextWrapper(activity) {
            @Override
            public Resources getResources() {
                return res;
            }
        };
    }

    @After
    public void stop() {
        // Only some tests start a server, so the field may still be null here.
        if (server != null) server.stop();
    }

    ResultCallback<Integer, String> cb(String name) {
        // Answers are appended in arrival order, so got.get(n) is the n-th answer since the last
        // clear.
        return (code, msg) -> got.add(name + " " + code + " " + msg);
    }

    // a stand-in WeChat app of the given open SDK level
    void installWeChat(int level) {
        // Only the package name and this meta-data entry are set; that is enough for the plugin to
        // find the app and read its SDK level.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.tencent.mm";
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", level);
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void pageLoginWithoutWeChatConfigAnswers100() throws Exception {
        server = Page.server("{\"isOk\":true,\"url\":\"https://example.com/\",\"fs\":[120]}");
        // This goes through the page with the app's real resources instead of the patched context,
        // so the plugin finds no app id. It answers 100 with p_wx_no_config, both in the reply and
        // as a toast.
        WebView page = Page.launch().webView;
        Page.call(page, "wxLogin", "{}", "w");
        JSONObject reply = Page.reply(page, "w");
        String msg = app.getString(R.string.p_wx_no_config);
        assertEquals(100, reply.getInt("code"));
        assertEquals(msg, reply.getString("msg"));
        assertEquals(msg, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingOrOldWeChatAndMiniProgramType() throws Exception {
        // No package is installed yet, so login answers 100 before anything is sent.
        wx.login(context, cb("login"));
        assertEquals("login 100 " + app.getString(R.string.p_wx_not_install), got.get(0));

        // At this level, the business view is refused with code 200 and the SDK's message, while
        // the mini program launch below still reaches the content provider.
        installWeChat(0x25020400);
        wx.openBusinessView(new BusinessViewRequest(), context, cb("view"));
        assertEquals("view 200 wechat app version not support", got.get(1));

        // WeChat's provider receives the launch request: type outside 0-2 becomes 0
        String[][] args = new String[1][];
        // The launch is sent as a query to this provider URI. The fake cursor only keeps the
        // selection arguments, so the test can read what was sent.
        shadowOf(app.getContentResolver()).setCursor(Uri.parse("content://com.tencent.mm.sdk.comm.provider/launchWXMiniprogram"), new BaseCursor() {
            @Override
            public void setQuery(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
                args[0] = selectionArgs;
            }

            @Override
            public void close() {
            }
        });
        // mac and buffer are sent as the second and third arguments. macLength 5 is outside 0 to
        // 2, so the fourth argument is sent as type 0.
        HmacSigner mini = new HmacSigner(0);
        mini.mac = "gh_1";
        mini.buffer = "p";
        mini.macLength = 5;
        wx.launchMiniProgram(mini, context, cb("mini"));
        assertEquals("gh_1 p 0", args[0][1] + " " + args[0][2] + " " + args[0][3]);
    }

    @Test
    public void eachWeChatResponseReachesItsCallbackOnce() throws Exception {
        // At this level, each of the seven calls below leaves a pending callback. Pay also shows
        // p_wx_send_failed as a toast, yet its callback is still answered later by the PayResp.
        installWeChat(0x28000000);
        ShareContent share = new ShareContent();
        ShareContent.TextContent text = new ShareContent.TextContent();
        text.text = "hi";
        share.mediaObject = text;
        wx.share(share, context, cb("share"));
        wx.login(context, cb("login"));
        assertEquals("wxid", wx.getAppId());
        WxRequestData pay = new WxRequestData();
        pay.appId = "wxid";
        wx.pay(pay, context, cb("pay"));
        assertEquals(app.getString(R.string.p_wx_send_failed), ShadowToast.getTextOfLatestToast());
        wx.subscribeMessage(new SubscribeRequest(), context, cb("sub"));
        wx.launchMiniProgram(new HmacSigner(0), context, cb("mini"));
        wx.openBusinessView(new BusinessViewRequest(), context, cb("view"));
        wx.openCustomerServiceChat(new ChannelInfo("corp", 0, "https://example.com/kf"), context, cb("chat"));

        SendAuth.Resp login = new SendAuth.Resp();
        login.code = "c1";
        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        shared.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        SubscribeMessage.Resp sub = new SubscribeMessage.Resp();
        sub.action = "confirm";
        sub.templateID = "t";
        WXLaunchMiniProgram.Resp mini = new WXLaunchMiniProgram.Resp();
        mini.extMsg = "x";
        WXOpenBusinessView.Resp view = new WXOpenBusinessView.Resp();
        view.errCode = BaseResp.ErrCode.ERR_COMM;
        view.errStr = "e";
        // One response per request kind, in the same order as the calls. An errCode left at its
        // default of 0 means success.
        BaseResp[] replies = {login, shared, new PayResp(), sub, mini, view, new WXOpenCustomerServiceChat.Resp()};
        // Clears whatever the calls themselves answered, so only answers produced by these
        // responses are compared.
        got.clear();
        for (BaseResp resp : replies) {
            // Each response is delivered twice, through a fresh entry activity each time. The
            // expected list holds one answer per kind, so the second delivery must find no
            // callback left.
            for (int i = 0; i < 2; i++) {
                WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).create().get();
                entry.onResp(resp);
                // The entry activity finishes after every response, whether or not a callback was
                // waiting.
                assertTrue(entry.isFinishing());
            }
        }
        // The cancelled share answers 1 with a null msg. The failed business view answers 100 with
        // its errStr. Subscribe returns the template id and scene, and the customer service chat
        // answers 0 with an empty message.
        assertEquals("[login 0 c1, share 1 null, pay 0 {\"errCode\":0}, sub 0 {\"template_id\":\"t\",\"scene\":0}, "
                + "mini 0 {\"ext_msg\":\"x\"}, view 100 e, chat 0 ]", got.toString());
        // Pay also sends a broadcast; k_SUCCESS is true here because the PayResp's errCode is 0.
        Intent paid = shadowOf(app).getBroadcastIntents().stream().filter(i -> "net.hangdeng.h5.WX_PAY_RESP".equals(i.getAction())).findFirst().get();
        assertTrue(paid.getBooleanExtra("k_SUCCESS", false));

        // a WeChat message request opens its web URL
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = new WXMediaMessage();
        req.message.messageExt = "https://example.com/m";
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        entry.onReq(req);
        // The activity started from the request carries messageExt as its data string.
        assertEquals("https://example.com/m", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void miniProgramsAreSharedToAChatEvenForTheTimeline() {
        installWeChat(0x28000000);
        ShareContent share = new ShareContent();
        ShareContent.MiniProgramContent mini = new ShareContent.MiniProgramContent();
        mini.webpageUrl = "https://example.com/";
        mini.userName = "gh_1";
        share.mediaObject = mini;
        share.thumbImage = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        // timeline is set, yet the scene sent is 0, the SDK's scene value for a chat.
        share.timeline = true;
        wx.share(share, context, cb("share"));
        // The scene is read from the extras of the intent started toward WeChat; the default of -1
        // would show that the extra is missing.
        assertEquals(0, shadowOf(app).getNextStartedActivity().getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
    }
}
