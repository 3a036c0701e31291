/*
 * Drives the WeChat bridge end to end under Robolectric. A page call on the main activity's web
 * view starts a request, and the test plays the WeChat side by building the entry activity and
 * handing it a response. The reply the page receives is then read back. The MakerBuild shadow
 * supplies the app id and serves a_wx_sec from a static field, so each test sets that flag before
 * the call it should affect. A local maker server answers the config and records requests, and
 * setup installs a WeChat package so the SDK finds the app present.
 */
package app.bridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;

import com.lt.app.App;
import com.lt.app.MainActivity;
import com.lt.plugin.wx.Wx;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.net.InetSocketAddress;
import java.util.Base64;

import net.hangdeng.h5.R;
import net.hangdeng.h5.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowToast;

import server.MakerServer;
import testing.Page;
import testing.RecordingWebView;

@RunWith(RobolectricTestRunner.class)
// a sandbox of its own (instrumentedPackages): Resources made by other test classes keep their shadows
@Config(shadows = {RecordingWebView.class, WeChatTest.MakerBuild.class}, instrumentedPackages = "com.lt.plugin.wx")
public class WeChatTest {
    /** The maker's build settings: a WeChat app id, and a_wx_sec as a test sets it. */
    @Implements(Resources.class)
    public static class MakerBuild extends ShadowResources {
        /**
         * Static so a test can flip it between calls; every Resources object in the sandbox reads
         * this one value.
         */
        static boolean sec;
        @RealObject
        Resources real;

        @Implementation
        protected String getString(int id) {
            // Only the app id is replaced; every other string still comes from the real resources.
            return id == R.string.p_wx_id ? "wxid" : real.getText(id).toString();
        }

        @Implementation
        protected boolean getBoolean(int id) {
            TypedValue v = new TypedValue();
            // The value is resolved for every id, a_wx_sec included, so an id missing from the
            // resources still fails as a real lookup would.
            real.getValue(id, v, true);
            // A nonzero data word reads as true, which is how a boolean resource is stored.
            return id == R.bool.a_wx_sec ? sec : v.data != 0;
        }
    }

    MakerServer maker;
    MainActivity a;

    @Before
    public void setUp() throws Exception {
        // The registered API list is static, so it is emptied before each test to drop
        // registrations left by an earlier one.
        Wx.registeredApis.clear();
        // The config's ltid 7 is what the server-side login later returns as the user's ltid.
        maker = Page.server("{\"isOk\":true,\"ltid\":7,\"url\":\"https://example.com/\"}");
        a = Page.launch();
        // WeChat is installed
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.tencent.mm";
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x28000000);
        shadowOf(a.getPackageManager()).installPackage(info);
    }

    @After
    public void tearDown() {
        maker.stop();
    }

    JSONObject answer(String id, BaseResp resp) throws Exception {
        // A fresh entry activity receives the response, as when WeChat hands control back to the
        // app, and the result must travel from there to the page callback for this id.
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(resp);
        return Page.reply(a.webView, id);
    }

    JSONObject login(String id, int err) throws Exception {
        Page.call(a.webView, "wxLogin", "{}", id);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "c" + id;
        resp.errCode = err;
        // errStr is set even on success; only the denied case shows it in the reply.
        resp.errStr = "denied";
        return answer(id, resp);
    }

    @Test
    public void loginCodeGoesToPageOrServer() throws Exception {
        // With a_wx_sec on and a server URL set, the code goes to the maker server, whose answer
        // (code c1, ltid 7, an openid starting with o) becomes the message.
        MakerBuild.sec = true;
        JSONObject user = new JSONObject(login("1", 0).getString("msg"));
        assertEquals("c1", user.getString("code"));
        assertEquals("7", user.getString("ltid"));
        assertTrue(user.getString("openid").startsWith("o"));
        // A denied login is answered with code 100 and the SDK's error text, and keep false.
        assertEquals("{\"code\":100,\"msg\":\"denied\",\"keep\":false}", login("2", BaseResp.ErrCode.ERR_AUTH_DENIED).toString());
        String url = App.prefs().getString("server_url", null);
        // An empty server URL sends the bare code to the page even though a_wx_sec is still on.
        App.prefs().edit().putString("server_url", "").commit();
        assertEquals("{\"code\":\"c3\"}", login("3", 0).getString("msg"));
        MakerBuild.sec = false;
        App.prefs().edit().putString("server_url", url).commit();
        // With a_wx_sec off the code goes straight to the page, and the count below shows only the
        // first login reached /gate/wxlogin/.
        assertEquals("{\"code\":\"c4\"}", login("4", 0).getString("msg"));
        assertEquals(1, maker.requests.stream().filter("/gate/wxlogin/"::equals).count());
    }

    Intent sent() {
        // The WeChat activity is started asynchronously, so this polls until one is queued.
        Page.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals("com.tencent.mm", i.getComponent().getPackageName());
        return i;
    }

    @Test
    public void shareToWeChatWithThumbnailOrImage() throws Exception {
        byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
        // Port 0 lets the system choose a free port, which is read back from getAddress.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/t.png", ex -> {
            ex.sendResponseHeaders(200, png.length);
            ex.getResponseBody().write(png);
            ex.close();
        });
        http.start();
        String u = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        try {
            Page.call(a.webView, "share", "{\"title\":\"T\",\"url\":\"https://e.com\",\"imageUrl\":\"" + u + "t.png\",\"target\":1}", "1");
            Intent i = sent();
            // A link share downloads imageUrl as the thumbnail, and target 1 becomes scene 1.
            assertNotNull(i.getByteArrayExtra("_wxobject_thumbdata"));
            assertEquals(1, i.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
            // The popup shown while the image downloads is closed again before the reply.
            assertFalse(shadowOf(a.getApplication()).getLatestPopupWindow().isShowing());
            assertEquals(0, answer("1", new SendMessageToWX.Resp()).getInt("code"));

            Page.call(a.webView, "share", "{\"content\":{\"images\":[\"" + u + "t.png\"]},\"target\":0}", "2");
            i = sent();
            // An images list shares the downloaded file as share.jpg, with target 0 giving scene
            // 0.
            assertTrue(i.getStringExtra("_wximageobject_imagePath").endsWith("share.jpg"));
            assertEquals(0, i.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
            SendMessageToWX.Resp cancel = new SendMessageToWX.Resp();
            cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
            // A user cancel maps to code 1.
            assertEquals(1, answer("2", cancel).getInt("code"));

            // The context serves only /t.png, so bad.png fails, giving reply code 1 and the
            // download-failed toast.
            Page.call(a.webView, "share", "{\"content\":{\"images\":[\"" + u + "bad.png\"]},\"target\":0}", "3");
            assertEquals(1, Page.reply(a.webView, "3").getInt("code"));
            assertEquals(a.getString(R.string.down_file_fail), ShadowToast.getTextOfLatestToast());
        } finally {
            // Stopped in finally so the port is freed even when an assertion fails.
            http.stop(0);
        }
    }
}
