/*
 * Exercises the AliPns plug-in through bridge calls from the page and the PhoneNumberAuthHelper
 * singleton that it configures. call() sends a plugin call and reads the reply for that id at
 * once, so it suits only calls that answer right away. The token request and the later environment
 * check go straight to the bridge, so the test can drive helper.authListener before any reply
 * exists. After each final answer the plug-in clears authListener.
 */
package com.lt.plugin.alipns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.webview.BaseBridgeHandler;
import server.MakerServer;
import testing.Page;
import testing.RecordingWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class AliPnsTest {
    MakerServer server;
    WebView page;

    @After
    public void stop() {
        server.stop();
    }

    JSONObject call(String method, String args, String id) throws Exception {
        Page.call(page, "plugin", "{\"name\":\"AliPns\",\"method\":\"" + method + "\",\"args\":" + args + "}", id);
        return Page.reply(page, id);
    }

    @Test
    public void signInNeedsKeyThenAnswersOnceAndDetaches() throws Exception {
        server = Page.server("{\"isOk\":true,\"url\":\"https://example.com/\",\"fs\":[120]}");
        page = Page.launch().webView;
        // Before setAuthSDKInfo there is no key, so getLoginToken answers 1.
        assertEquals(1, call("getLoginToken", "{}", "a").getInt("code"));
        JSONObject missing = call("setAuthSDKInfo", "{}", "b");
        // Code and msg are joined into one string, so both are checked at once.
        assertEquals("1 missing key", missing.getInt("code") + " " + missing.getString("msg"));
        assertEquals(0, call("setAuthSDKInfo", "{\"key\":\"k\"}", "c").getInt("code"));
        // The helper read here is the one the plug-in configured, as the authSdkInfo check shows.
        PhoneNumberAuthHelper helper = PhoneNumberAuthHelper.getInstance(null, null);
        assertEquals("k", helper.authSdkInfo);

        // the stand-in's gateway is unreachable: environment check fails with 2 and detaches
        JSONObject env = call("checkAuthEnvEnable", "{}", "d");
        assertEquals(2, env.getInt("code"));
        assertEquals(PhoneNumberAuthHelper.ENV_UNAVAILABLE, env.getString("msg"));
        assertNull(helper.authListener);

        // the operator shows its page (600001), then answers with the token
        String ui = "{\"timeout\":3,\"sloganText\":\"S\",\"privacy1Text\":\"P\",\"privacy2Text\":\"Q\",\"privacy2Url\":\"u\"}";
        BaseBridgeHandler bridge = (BaseBridgeHandler) Shadow.<RecordingWebView>extract(page).getJavascriptInterface(BaseBridgeHandler.NAME);
        // Sent straight to the bridge rather than through call(), because the reply only comes
        // later through the listener.
        bridge.onJsMessage("{\"method\":\"plugin\",\"callbackId\":\"e\",\"args\":{\"name\":\"AliPns\",\"method\":\"getLoginToken\",\"args\":" + ui + "}}");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("S", helper.authUIConfig.sloganText);
        // Only the second privacy entry has a URL, so the first entry stays null and the second
        // holds u at index 1.
        assertNull(helper.authUIConfig.appPrivacy[0]);
        assertEquals("u", helper.authUIConfig.appPrivacy[1][1]);
        helper.authListener.onTokenSuccess("{\"code\":\"600001\"}");
        // The first code gives no reply; only the final token answers.
        assertEquals(0, Page.replies(page, "e").size());
        String token = "{\"code\":\"600000\",\"token\":\"t\"}";
        helper.authListener.onTokenSuccess(token);
        // Runs posted work, so the reply and the dialog dismissal take effect before the checks.
        ShadowLooper.idleMainLooper();
        assertEquals(1, Page.replies(page, "e").size());
        // The whole token JSON is passed back as msg.
        assertEquals(token, Page.reply(page, "e").getString("msg"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(helper.authListener);

        // the operator finds the environment usable: 0, detached
        bridge.onJsMessage("{\"method\":\"plugin\",\"callbackId\":\"f\",\"args\":{\"name\":\"AliPns\",\"method\":\"checkAuthEnvEnable\"}}");
        helper.authListener.onTokenSuccess("{\"code\":\"600000\"}");
        // The reply is exactly code 0 with keep false, and the listener is cleared again.
        assertEquals("{\"code\":0,\"keep\":false}", Page.reply(page, "f").toString());
        assertNull(helper.authListener);
    }
}
