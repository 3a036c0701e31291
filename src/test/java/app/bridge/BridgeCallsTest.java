/*
 * Drives page-to-native bridge calls on a launched MainActivity and checks what the page is
 * answered. Each test starts a maker server whose config carries an fs list, then launches the
 * activity through Page. It sends a method with JSON args and a call id and reads the reply for
 * that id as code and msg. A local HTTP server returns the same image bytes for every path except
 * those containing "bad", which get 404, so each download can be made to succeed or fail by its
 * URL. Side effects are read through Robolectric shadows: started intents, content inserts,
 * dialogs, toasts and the clipboard.
 */
package app.bridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lt.app.MainActivity;
import com.lt.app.PresentActivity;
import com.sun.net.httpserver.HttpServer;


import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.hangdeng.h5.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.MakerServer;
import testing.Page;
import testing.RecordingWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class BridgeCallsTest {
    /**
     * Base64 text of the image that the local server returns and that saveImage is given as a data
     * URI.
     */
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
    MakerServer maker;
    HttpServer http;
    String u;
    MainActivity a;

    @Before
    public void setUp() throws Exception {
        byte[] png = Base64.decode(PNG, Base64.DEFAULT);
        // Port 0 lets the system pick a free port, and u is then built from the port actually
        // bound.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            // Paths containing "bad" get 404 with length -1, meaning no body. Every other path
            // gets 200 with the image bytes.
            boolean ok = !ex.getRequestURI().getPath().contains("bad");
            ex.sendResponseHeaders(ok ? 200 : 404, ok ? png.length : -1);
            ex.getResponseBody().write(ok ? png : new byte[0]);
            ex.close();
        });
        http.start();
        u = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        // maker is only set by launch, so every test calls launch before this runs.
        maker.stop();
        http.stop(0);
    }

    void launch(String flags) throws Exception {
        // flags is spliced raw into the JSON as the fs value, for example "[54]".
        maker = Page.server("{\"isOk\":true,\"url\":\"https://example.com/\",\"fs\":" + flags + "}");
        a = Page.launch();
    }

    /** The first reply to a page call, as "code msg". */
    String call(String method, String args, String id) throws Exception {
        Page.call(a.webView, method, args, id);
        JSONObject r = Page.reply(a.webView, id);
        // optString gives an empty string for a missing msg, so a bare success reads "0 " with a
        // trailing space.
        return r.getInt("code") + " " + r.optString("msg");
    }

    /** What the system share sheet was asked to send. */
    Intent shared() {
        // Each call consumes the next started activity, so every share must be read before the
        // next share starts.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void cacheSizeAndClear() throws Exception {
        launch("[]");
        // The cache starts empty: clearing answers 0, and the size then reads 0.
        assertEquals("0 ", call("clearCache", "{}", "1"));
        assertEquals("0 0", call("getCacheSize", "{}", "2"));
        File sub = new File(a.getCacheDir(), "d");
        sub.mkdir();
        Files.write(new File(sub, "x").toPath(), new byte[3]);
        Files.write(new File(a.getExternalCacheDir(), "y").toPath(), new byte[5]);
        // 3 bytes sit in a subfolder of the internal cache and 5 bytes in the external cache. The
        // size counts both trees, including subfolders, giving 8.
        assertEquals("0 8", call("getCacheSize", "{}", "3"));
        call("clearCache", "{}", "4");
        assertFalse(sub.exists());
        // Clearing removes the contents but keeps the cache directory itself.
        assertTrue(a.getCacheDir().exists());
    }

    @Test
    public void savesFilesInTurnAndImages() throws Exception {
        launch("[]");
        File f = new File(a.getFilesDir(), "doc.txt");
        Files.write(f.toPath(), "hi".getBytes());
        assertEquals("0 true", call("saveFiles", "{\"uris\":[\"" + u + "a.png\",\"" + Uri.fromFile(f) + "\"]}", "1"));
        // The first URI fails, and the local file after it is not saved either, which is why the
        // insert count below stays at three.
        assertEquals("0 false", call("saveFiles", "{\"uris\":[\"" + u + "bad.png\",\"" + Uri.fromFile(f) + "\"]}", "2"));
        assertEquals("0 true", call("saveImage", "{\"data\":\"data:image/png;base64," + PNG + "\"}", "3"));
        // A data value that is not a data URI answers false.
        assertEquals("0 false", call("saveImage", "{\"data\":\"x\"}", "4"));
        List<String> names = new ArrayList<>();
        for (ShadowContentResolver.InsertStatement s : shadowOf(a.getContentResolver()).getInsertStatements()) {
            names.add(s.getContentValues().getAsString("_display_name"));
        }
        // Two inserts come from the first saveFiles, none from the failed one, and one from
        // saveImage. The saveImage name is generated, so only its .png suffix is checked.
        assertEquals(3, names.size());
        assertEquals("[a.png, doc.txt]", names.subList(0, 2).toString());
        assertTrue(names.get(2).endsWith(".png"));
    }

    @Test
    public void sharesThroughSystemSheet() throws Exception {
        launch("[]");
        // target 3 goes straight to the system chooser, the same as item 3 of the picker used
        // further down.
        assertEquals("0 ", call("share", "{\"title\":\"T\",\"text\":\"hi\",\"url\":\"https://e.com\",\"target\":3}", "1"));
        Intent send = shared();
        assertEquals("T hi https://e.com", send.getStringExtra(Intent.EXTRA_SUBJECT) + " " + send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("0 ", call("share", "{\"content\":{\"images\":[\"" + u + "a.png\",\"" + u + "b.jpg\"]},\"target\":3}", "2"));
        send = shared();
        // One png and one jpg are sent together as ACTION_SEND_MULTIPLE with the type image/jpeg.
        assertEquals(Intent.ACTION_SEND_MULTIPLE + " image/jpeg", send.getAction() + " " + send.getType());
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        // A failed image download fails the whole share with code 1, and the message gives the
        // image's 1-based position, here 2.
        assertEquals("1 第 2 张图片下载失败", call("share", "{\"content\":{\"images\":[\"" + u + "a.png\",\"" + u + "bad.png\"]},\"target\":3}", "3"));
        assertEquals("0 ", call("share", "{\"content\":{\"file\":{\"url\":\"" + u + "f.pdf\",\"mimeType\":\"application/pdf\"}},\"target\":3}", "4"));
        send = shared();
        assertEquals("application/pdf", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        // without a target the user picks one: the system sheet
        Page.call(a.webView, "share", "{\"text\":\"x\"}", "5");
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3);
        assertEquals("x", shared().getStringExtra(Intent.EXTRA_TEXT));
        // the user picks Weibo: the page's description is posted (and copied); Weibo is not installed here
        Page.call(a.webView, "share", "{\"text\":\"x\"}", "6");
        // Item 2 evaluates script in the page. Answering that callback with the JSON string "desc"
        // supplies the text that is copied.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        shadowOf(a.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"desc\"");
        assertEquals(a.getString(R.string.p_wb_not_install), ShadowToast.getTextOfLatestToast());
        assertEquals("desc", ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
    }

    @Test
    public void captureAnswersJpegOrSavesAndShares() throws Exception {
        launch("[54]");
        // Robolectric's WebView takes no size from layout: give it one
        a.webView.setRight(40);
        a.webView.setBottom(30);
        // substring(2) strips the "0 " code prefix before parsing the msg. The decoded bitmap is
        // as wide as the view, 40.
        byte[] jpeg = Base64.decode(new JSONObject(call("capture", "{\"base64\":true}", "1").substring(2)).getString("base64"), Base64.DEFAULT);
        assertEquals(40, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
        // 0xFF is the first byte of any JPEG stream.
        assertEquals((byte) 0xFF, jpeg[0]);
        // With share set, the capture is saved (shown by the toast), shared as image/jpeg, and
        // written to share.png in the cache.
        Page.call(a.webView, "capture", "{\"share\":true}", "2");
        assertEquals(a.getString(R.string.capture_saved), ShadowToast.getTextOfLatestToast());
        assertEquals("image/jpeg", shared().getType());
        assertTrue(new File(a.getCacheDir(), "share.png").length() > 0);
    }

    @Test
    public void captureOffShowsNotice() throws Exception {
        launch("[]");
        Page.call(a.webView, "capture", "{}", "1");
        assertEquals(a.getString(R.string.m_n), ShadowToast.getTextOfLatestToast());
        // With an empty fs list, capture starts nothing and only shows the notice.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void unknownOrFailingCallsAnswer99() throws Exception {
        launch("[120]");
        // A method the bridge lacks answers 99 with the NoSuchMethodException text. A missing
        // plugin method answers 99 with an empty msg.
        assertTrue(call("nope", "{}", "1").startsWith("99 java.lang.NoSuchMethodException"));
        assertEquals("99 ", call("plugin", "{\"name\":\"Wx\",\"method\":\"nope\"}", "2"));
    }

    static void tap(View v, float x, float y) {
        // A down event at (x, y) followed by a click. The image map below is tapped this way.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        v.performClick();
    }

    @Test
    public void smallPageCalls() throws Exception {
        launch("[]");
        Page.call(a.webView, "showOptions", "{\"title\":\"T\",\"items\":[\"a\",\"b\"]}", "1");
        // Option rows are found by their tag; clicking tag 1 answers index 1.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(1).performClick();
        assertEquals("{\"index\":1}", Page.reply(a.webView, "1").getString("msg"));
        Page.call(a.webView, "showOptions", "{\"items\":[\"a\"]}", "2");
        // Dismissing without a choice answers index -1.
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals("{\"index\":-1}", Page.reply(a.webView, "2").getString("msg"));

        Page.call(a.webView, "imageMap", "{\"src\":\"" + u + "m.png\",\"areas\":[{\"left\":10,\"top\":10,\"width\":50,\"height\":50,\"name\":\"A\"}]}", "3");
        Dialog map = ShadowDialog.getLatestDialog();
        View image = ((ViewGroup) map.findViewById(android.R.id.content)).getChildAt(0);
        tap(image, 10, 20);
        tap(image, 20, 20);
        tap(image, 55, 55);
        map.dismiss();
        // Runs queued main-thread work so the dismiss reply is posted before the replies are read.
        ShadowLooper.idleMainLooper();
        List<JSONObject> events = Page.replies(a.webView, "3");
        // Three taps give only two onAreaClick replies, both naming A with keep true. The dismiss
        // adds a final onDismiss with keep false.
        assertEquals(3, events.size());
        assertEquals("{\"name\":\"A\",\"event\":\"onAreaClick\"} true", events.get(0).getString("msg") + " " + events.get(0).get("keep"));
        assertEquals(events.get(0).getString("msg"), events.get(1).getString("msg"));
        assertEquals("{\"event\":\"onDismiss\"} false", events.get(2).getString("msg") + " " + events.get(2).get("keep"));

        String camera = "{\"permissions\":[\"" + Manifest.permission.CAMERA + "\"]}";
        Page.call(a.webView, "requestPermissions", camera, "4");
        // The permission result is fed back by hand. A denial is answered with granted false and
        // neverAskAgain true.
        a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("{\"granted\":false,\"neverAskAgain\":true}", Page.reply(a.webView, "4").getString("msg"));
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Once the permission is granted, the first reply already reports it as granted.
        assertEquals("0 {\"granted\":true,\"neverAskAgain\":false}", call("requestPermissions", camera, "5"));

        Page.call(a.webView, "present", "{\"url\":\"https://e.com/p\"}", "6");
        ShadowActivity.IntentForResult present = shadowOf(a).getNextStartedActivityForResult();
        // present starts PresentActivity for a result with request code 234. The call's url
        // travels as JSON in the present_model extra.
        assertEquals(234, present.requestCode);
        assertEquals(PresentActivity.class.getName(), present.intent.getComponent().getClassName());
        assertEquals("https://e.com/p", new JSONObject(present.intent.getStringExtra("present_model")).getString("url"));
        // the present page closes with its result
        shadowOf(a).receiveResult(present.intent, Activity.RESULT_OK, new Intent().putExtra("present_result", "done"));
        // The present_result extra comes back as the reply's msg.
        assertEquals("done", Page.reply(a.webView, "6").getString("msg"));

        Page.call(a.webView, "scan", "{}", "7");
        // With an empty fs list, scan shows the same notice as capture.
        assertEquals(a.getString(R.string.m_n), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scanAnswersTheCodeInAPickedImage() throws Exception {
        // With fs [8], scan starts an image picker, and the code read from the picked file is the
        // reply.
        launch("[8]");
        File f = new File(a.getFilesDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Page.qr("code 1").compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Page.call(a.webView, "scan", "{\"needResult\":true}", "1");
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        assertEquals("code 1", Page.reply(a.webView, "1").getString("msg"));
        // an image that cannot be opened is answered too
        Page.call(a.webView, "scan", "{\"needResult\":true}", "2");
        pick = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(a.getFilesDir(), "none.png"))));
        // A picked file that does not exist still gets a reply, but one with no msg.
        assertFalse(Page.reply(a.webView, "2").has("msg"));
    }
}
