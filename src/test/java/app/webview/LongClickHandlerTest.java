/*
 * Stands in for the web view on a long press. longPress sets the hit test result and fires the
 * app's long-click listener. It then fills url and src into the Message the app passed to
 * requestFocusNodeHref and sends it back. When the app then asks the page for more by evaluating
 * JavaScript, answer feeds the reply. The resulting ActionSheetDialog tagged "actionSheet" is read
 * through menu, and choose clicks its entries by label. The f1 and f2 config values in setUp, or
 * the flags given to a directly built LongClickHandler, decide which entries appear.
 */
package app.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lt.app.App;
import com.lt.app.MainActivity;

import java.util.concurrent.TimeUnit;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;

import net.hangdeng.h5.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import server.MakerServer;
import testing.Page;
import testing.RecordingWebView;
import ui.async.ActionSheetDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LongClickHandlerTest.HrefWebView.class)
public class LongClickHandlerTest {
    /** The web view's side of requestFocusNodeHref: the test answers the message. */
    @Implements(WebView.class)
    public static class HrefWebView extends RecordingWebView {
        /**
         * Static so the shadow instance and the test share it; each long press overwrites it with
         * the newest request.
         */
        static Message href;

        @Implementation
        protected void requestFocusNodeHref(Message message) {
            href = message;
        }
    }

    /**
     * A base64 PNG, used here as image data and served by the drawer tests' icon host.
     */
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
    MakerServer server;
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // f1: save, QR, link browser/copy; f2: link share
        server = Page.server("{\"isOk\":true,\"url\":\"https://example.com/\",\"f1\":14336,\"f2\":524288}");
        activity = Page.launch();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    void longPress(int type, String url, String src) {
        shadowOf(activity.webView).setHitTestResult(ShadowWebView.createHitTestResult(type, url));
        shadowOf(activity.webView).getOnLongClickListener().onLongClick(activity.webView);
        // getData creates the Bundle if the message has none. url and src are then set as the web
        // view's reply would carry them.
        Bundle data = HrefWebView.href.getData();
        data.putString("url", url);
        data.putString("src", src);
        // Delivers the reply to the app's handler, and the idle that follows runs that handler's
        // work.
        HrefWebView.href.sendToTarget();
        ShadowLooper.idleMainLooper();
    }

    List<String> menu() {
        ActionSheetDialog sheet = (ActionSheetDialog) activity.getSupportFragmentManager().findFragmentByTag("actionSheet");
        // Null when no sheet is showing; otherwise the entry titles the sheet was created with, in
        // order.
        return sheet == null ? null : Arrays.asList(sheet.getArguments().getStringArray("other_button_titles"));
    }

    /**
     * Searches the view tree depth-first for a TextView whose text equals the label exactly, and
     * returns the first match or null.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    void choose(String label) {
        find(activity.getWindow().getDecorView(), label).performClick();
        // Moves the main looper forward by 500 ms, so work the click posts with a delay up to that
        // long also completes.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    void answer(String value) {
        // JSONObject.quote wraps the value as a JSON string, the form evaluateJavascript results
        // take.
        shadowOf(activity.webView).getLastEvaluatedJavascriptCallback().onReceiveValue(JSONObject.quote(value));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void longPressedLinkOffersItsEntriesAndCopies() throws Exception {
        longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://example.com/a", null);
        // the page fills in the image under the finger
        answer("{\"t\":\"Logo\",\"a\":\"\",\"i\":\"https://example.com/logo.png\",\"c\":\"\"}");
        // The link hit gives the three link entries. The image address in the page's answer adds
        // the three image entries after them.
        assertEquals(Arrays.asList("Open in browser", "Copy link", "Share link", "Save image", "Copy image address",
                "Scan QR code in image"), menu());
        choose("Copy link");
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://example.com/a", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
        // Picking an entry closes the sheet.
        assertNull(menu());
    }

    @Test
    public void savesImagesOfEveryScheme() throws Exception {
        // A data: image is decoded in place, so saving needs neither a page answer nor the
        // network.
        longPress(WebView.HitTestResult.IMAGE_TYPE, null, "data:image/png;base64," + PNG);
        choose("Save image");
        assertEquals("Image saved", ShadowToast.getTextOfLatestToast());
        // other schemes: the page draws the image into a canvas and answers its JPEG data
        longPress(WebView.HitTestResult.IMAGE_TYPE, null, "blob:https://example.com/1");
        choose("Save image");
        ShadowToast.reset();
        // The page's canvas data is answered with the same PNG. The earlier toast was reset, so
        // the assertion sees only the new one.
        answer(PNG);
        assertEquals("Image saved", ShadowToast.getTextOfLatestToast());
        // http: the app downloads it from the image host
        HttpServer host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host.createContext("/", ex -> {
            // A length of 0 makes the response chunked, so the body length is not declared in
            // advance.
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write(Base64.decode(PNG, Base64.DEFAULT));
            ex.close();
        });
        host.start();
        longPress(WebView.HitTestResult.IMAGE_TYPE, null, "http://127.0.0.1:" + host.getAddress().getPort() + "/a.png");
        ShadowToast.reset();
        choose("Save image");
        // The download runs asynchronously, so the test waits for the toast before stopping the
        // host.
        Page.await(() -> ShadowToast.getLatestToast() != null);
        host.stop(0);
        assertEquals("Image saved", ShadowToast.getTextOfLatestToast());
    }

    /** The page's link with an image: opens, shares (the user picks the system sheet) or scans. */
    void linkAndImage(String entry) {
        linkAndImage(entry, PNG);
    }

    void linkAndImage(String entry, String png) {
        longPress(WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, "https://example.com/a", "data:image/png;base64," + png);
        // The page's title t becomes the subject when the link is shared.
        answer("{\"t\":\"A\"}");
        choose(entry);
    }

    Intent shared() {
        // The fourth item of the share dialog leads to a system chooser, and its EXTRA_INTENT is
        // what this returns.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3);
        return shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void otherEntriesOpenShareOrScan() throws Exception {
        linkAndImage("Open in browser");
        assertEquals("https://example.com/a", shadowOf(activity).getNextStartedActivity().getDataString());
        linkAndImage("Share link");
        Intent send = shared();
        assertEquals("A https://example.com/a", send.getStringExtra(Intent.EXTRA_SUBJECT) + " " + send.getStringExtra(Intent.EXTRA_TEXT));
        // A handler built directly with flag 1048576 and only a data image, with no link, offers
        // Share image. Sharing it attaches the image as EXTRA_STREAM.
        LongClickHandler.showLongClickMenu(new LongClickHandler(activity.webView, 0, 1048576, App.getConfig()), null, "data:image/png;base64," + PNG, null);
        ShadowLooper.idleMainLooper();
        choose("Share image");
        assertNotNull(shared().getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void scannedQrCodeIsOpenedOrMissingOneToldOf() throws Exception {
        linkAndImage("Scan QR code in image");
        Page.await(() -> ShadowToast.getLatestToast() != null);
        // The plain PNG holds no QR code, so scanning ends in the failure toast.
        assertEquals(activity.getString(R.string.long_click_qr_failed), ShadowToast.getTextOfLatestToast());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Page.qr("https://example.com/qr").compress(Bitmap.CompressFormat.PNG, 100, png);
        // NO_WRAP keeps the base64 on one line so it sits unbroken inside the data URL.
        linkAndImage("Scan QR code in image", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        Page.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("https://example.com/qr", new JSONObject(shadowOf(activity).getNextStartedActivity().getStringExtra("present_model")).getString("url"));
    }

    @Test
    public void flagsDecideTheEntries() throws Exception {
        LongClickHandler.showLongClickMenu(new LongClickHandler(activity.webView, 0, 128, App.getConfig()), null, null, null);
        ShadowLooper.idleMainLooper();
        // With flag 128 and neither a link nor an image, no sheet is shown.
        assertNull(menu());
        LongClickHandler.showLongClickMenu(new LongClickHandler(activity.webView, 0, 128 | 2097152 | 1048576, App.getConfig()), null, "x.png", null);
        ShadowLooper.idleMainLooper();
        // Adding 2097152 and 1048576 with an image source gives exactly these two entries, in this
        // order.
        assertEquals(Arrays.asList("Capture page", "Share image"), menu());
    }
}
