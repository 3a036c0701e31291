/*
 * Launches the app against a MakerServer config that has a drawer section, plus a local HttpServer
 * that serves icons. Each test then reads the navigation view's menu and header and taps items
 * through tap, checking what each item does to the web view or the activity. The config's menu
 * entries come first, followed by the built-in entries the drawer's fs list enables. tearDown
 * stops both servers without null checks, so every test has to set server and call iconHost.
 */
package app.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.view.GravityCompat;

import com.lt.app.MainActivity;
import com.lt.app.PresentActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import net.hangdeng.h5.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.MakerServer;
import testing.Page;
import testing.RecordingWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class DrawerMenuControllerTest {
    MakerServer server;
    HttpServer icons;

    @After
    public void tearDown() {
        server.stop();
        icons.stop(0);
    }

    /** The icon host: every path answers a 1x1 PNG. */
    String iconHost() throws Exception {
        byte[] png = Base64.decode(LongClickHandlerTest.PNG, Base64.DEFAULT);
        // Port 0 lets the system pick a free port, and the returned URL reads the bound port back.
        icons = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        icons.createContext("/", ex -> {
            // The declared length matches the bytes written, so each request gets exactly the one
            // image.
            ex.sendResponseHeaders(200, png.length);
            ex.getResponseBody().write(png);
            ex.close();
        });
        icons.start();
        return "http://127.0.0.1:" + icons.getAddress().getPort() + "/";
    }

    @Test
    public void drawerFollowsItsConfig() throws Exception {
        String icon = iconHost() + "i.png";
        server = Page.server("{\"isOk\":true,\"url\":\"https://example.com/start\",\"drawer\":{\"cb\":\"#ffffff\",\"ct\":\"#000000\","
                + "\"ci\":\"#333333\",\"hc\":\"#ff0000\",\"ht\":\"#ffffff\",\"fs\":[0,7,8,10],\"ms\":["
                + "{\"n\":\"Home\",\"i\":\"" + icon + "\",\"u\":\"home\",\"t\":0},{\"n\":\"News\",\"u\":\"https://other.org/n\",\"t\":1},"
                + "{\"n\":\"Hi\",\"u\":\"javascript:alert(%22hi%22)\",\"t\":0},{\"n\":\"Call\",\"u\":\"tel:10086\",\"t\":2}]}}");
        MainActivity activity = Page.launch();
        DrawerMenuController drawer = activity.drawerMenu;
        Menu menu = drawer.navigationView.getMenu();
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) titles.append(menu.getItem(i).getTitle()).append(',');
        assertEquals("Home,News,Hi,Call,Refresh,Clear cache,Exit,", titles.toString());
        TextView header = drawer.navigationView.getHeaderView(0).findViewById(com.igexin.hwp.R.id.text);
        assertEquals("H5 App", header.getText().toString());
        // hc is #ff0000, which the header background shows as Color.RED.
        assertEquals(Color.RED, ((ColorDrawable) drawer.navigationView.getHeaderView(0).getBackground()).getColor());
        // The icon is fetched from the local host asynchronously, so the test waits for it before
        // asserting.
        Page.await(() -> menu.getItem(0).getIcon() != null);
        assertNotNull(menu.getItem(0).getIcon());

        // closeDrawer reports whether it closed anything: false while the drawer is closed, true
        // once it has been opened without animation.
        assertFalse(drawer.closeDrawer());
        activity.drawerLayout.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.closeDrawer());
        tap(menu, 0);
        assertEquals("https://example.com/home", shadowOf(activity.webView).getLastLoadedUrl());
        tap(menu, 1);
        Intent present = shadowOf(activity).getNextStartedActivity();
        assertEquals(PresentActivity.class.getName(), present.getComponent().getClassName());
        tap(menu, 2);
        assertEquals("alert(\"hi\")", shadowOf(activity.webView).getLastEvaluatedJavascript());
        tap(menu, 3);
        assertEquals("tel:10086", shadowOf(activity).getNextStartedActivity().getDataString());
        // The entries after the four config ones are the built-ins. Refresh reloads the page once,
        // clear cache toasts asynchronously and exit finishes the activity.
        tap(menu, 4);
        assertEquals(1, shadowOf(activity.webView).getReloadInvocations());
        tap(menu, 5);
        Page.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Cache cleared", ShadowToast.getTextOfLatestToast());
        tap(menu, 6);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void headerImageShareAndScan() throws Exception {
        server = Page.server("{\"isOk\":true,\"url\":\"https://example.com/start\",\"drawer\":{\"cb\":\"#ffffff\",\"ct\":\"#000000\","
                + "\"ci\":\"#333333\",\"ht\":\"#ffffff\",\"hi\":\"" + iconHost() + "h.png\",\"fs\":[0,1,6,9]}}");
        MainActivity activity = Page.launch();
        ImageView header = activity.drawerMenu.navigationView.getHeaderView(0).findViewById(R.id.header_bg);
        // The header image named by hi loads asynchronously into header_bg, so the test waits for
        // a drawable.
        Page.await(() -> header.getDrawable() != null);
        assertNotNull(header.getDrawable());
        Menu menu = activity.drawerMenu.navigationView.getMenu();
        tap(menu, 0);
        // the user picks the system sheet for the page's link
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3);
        // The started intent is a chooser whose EXTRA_INTENT carries the send intent, with the
        // current page URL as its text.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://example.com/start", send.getStringExtra(Intent.EXTRA_TEXT));
        tap(menu, 1);
        // the page has no onMenuScan: the app's own scanner takes a picture with the camera, whose code is opened
        shadowOf(activity.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera result carries a QR bitmap in the data extra, where ACTION_IMAGE_CAPTURE
        // returns its thumbnail. The decoded text ends up as the url of the present_model JSON
        // extra.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", Page.qr("https://example.com/qr")));
        Page.await(() -> shadowOf(activity).peekNextStartedActivity().hasExtra("present_model"));
        assertEquals("https://example.com/qr", new JSONObject(shadowOf(activity).getNextStartedActivity().getStringExtra("present_model")).getString("url"));
    }

    /**
     * Runs the item as a real tap would, then idles the main looper so work the action posts is
     * done before the caller asserts.
     */
    static void tap(Menu menu, int index) {
        ((MenuBuilder) menu).performItemAction(menu.getItem(index), 0);
        ShadowLooper.idleMainLooper();
    }
}
