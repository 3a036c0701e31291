/*
 * Checks that each pay call first fetches an order from the maker server and then passes it on to
 * the matching plug-in or SDK, whose outcome becomes the reply. setUp serves a config with ltid 7,
 * which reappears as the order id. pay also asserts that the latest popup has closed by the time
 * the reply arrives. The second test points server_url at a local server and changes its answer
 * between calls, to produce codes 60 and 70.
 */
package app.bridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lt.app.App;
import com.lt.app.MainActivity;
import com.sun.net.httpserver.HttpServer;
import com.unionpay.UnionPay;

import java.net.InetSocketAddress;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.MakerServer;
import testing.Page;
import testing.RecordingWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class PayTest {
    MakerServer maker;
    MainActivity a;

    @Before
    public void setUp() throws Exception {
        maker = Page.server("{\"isOk\":true,\"ltid\":7,\"url\":\"https://example.com/\",\"fs\":[120]}");
        a = Page.launch();
    }

    @After
    public void tearDown() {
        maker.stop();
    }

    JSONObject pay(String method, String args, String id) throws Exception {
        Page.call(a.webView, method, args, id);
        JSONObject r = Page.reply(a.webView, id);
        assertFalse(shadowOf(a.getApplication()).getLatestPopupWindow().isShowing());
        return r;
    }

    @Test
    public void ordersFromServerGoToPlugins() throws Exception {
        JSONObject r = pay("wxPay", "{\"appid\":\"wxa\",\"partnerid\":\"p\",\"prepayid\":\"pp\",\"noncestr\":\"n\","
                + "\"package\":\"Sign=WXPay\",\"timestamp\":\"1\",\"sign\":\"s\"}", "w");
        // the Wx plug-in answers: WeChat is not installed here
        assertEquals(100, r.getInt("code"));
        // The recorded order carries type wx, the ltid as id, and the call's own args, such as
        // prepayid.
        assertEquals("wx", maker.orders.get(0).get("type"));
        assertEquals("7", maker.orders.get(0).get("id"));
        assertEquals("pp", maker.orders.get(0).get("prepayid"));
        // the Alipay SDK answers: the order is not paid (Alipay cannot be reached here). The SDK
        // refuses a payment within seconds of the device clock's start: the clock moves on first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        r = pay("aliPay", "{\"orderString\":\"o\"}", "al");
        // The SDK's result comes back as JSON in msg, with code 1.
        assertEquals(1, r.getInt("code"));
        assertNotEquals("9000", new JSONObject(r.getString("msg")).getString("resultStatus"));
        assertEquals("o", maker.orders.get(1).get("orderString"));
        // UnionPay's stand-in: unpaid unless the test pays
        assertEquals("{\"code\":1,\"msg\":\"cancel\",\"keep\":false}", pay("unionPay", "{\"seType\":\"02\"}", "u").toString());
        // Setting the static result makes the next unionPay answer 0. The finally puts "cancel"
        // back so other tests see the default.
        UnionPay.result = "success";
        try {
            assertEquals(0, pay("unionPay", "{}", "u2").getInt("code"));
        } finally {
            UnionPay.result = "cancel";
        }
        // The seType sent with the first unionPay call reaches the order unchanged.
        assertEquals("02", maker.orders.get(2).get("seType"));
    }

    @Test
    public void failedOrdersAnswer60Or70() throws Exception {
        // A one-element array lets the handler lambda read an answer that the test changes. An
        // empty answer makes the server send 500 with no body.
        String[] answer = {"{\"e\":3,\"m\":\"closed\"}"};
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            byte[] b = answer[0].getBytes();
            ex.sendResponseHeaders(b.length == 0 ? 500 : 200, b.length == 0 ? -1 : b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        http.start();
        App.prefs().edit().putString("server_url", "http://127.0.0.1:" + http.getAddress().getPort() + "/").commit();
        try {
            // A non-zero e gives code 60 with m as the msg, which is also shown as a toast.
            assertEquals("{\"code\":60,\"msg\":\"closed\",\"keep\":false}", pay("wxPay", "{}", "1").toString());
            assertEquals("closed", ShadowToast.getTextOfLatestToast());
            answer[0] = "{\"e\":0,\"d\":{}}";
            // An e of 0 with an empty d gives code 70, "System Error".
            assertEquals("{\"code\":70,\"msg\":\"System Error\",\"keep\":false}", pay("wxPay", "{}", "2").toString());
            answer[0] = "";
            // A 500 with no body gives code 60, "failed resp".
            assertEquals("{\"code\":60,\"msg\":\"failed resp\",\"keep\":false}", pay("aliPay", "{}", "3").toString());
            App.prefs().edit().putString("server_url", "").commit();
            // An empty server_url gives code 60, "Network Error".
            assertEquals("{\"code\":60,\"msg\":\"Network Error\",\"keep\":false}", pay("wxPay", "{}", "4").toString());
        } finally {
            http.stop(0);
        }
    }
}
