/*
 * Exercises the request and upload page calls against a local HTTP server that records each
 * request's method, URI, X-A header, content type and body in seen. Replies with keep true are
 * progress. done waits for the final reply and returns its msg, where a is 0 for progress, 1 for
 * success with the body in b, and 2 for an error. Uploads open a picker whose result pick
 * supplies. The /slow path holds its handler on a latch so an upload can be cancelled part way
 * through, and tearDown releases the latch.
 */
package app.bridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.lt.app.MainActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import server.MakerServer;
import testing.Page;
import testing.RecordingWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class UploadTaskTest {
    MakerServer maker;
    HttpServer http;
    /**
     * Filled on server threads and read on the test thread, hence a copy-on-write list.
     */
    final List<String> seen = new CopyOnWriteArrayList<>();
    final CountDownLatch slow = new CountDownLatch(1);
    String url;
    MainActivity a;

    @Before
    public void setUp() throws Exception {
        maker = Page.server("{\"isOk\":true,\"url\":\"https://example.com/\"}");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            if (ex.getRequestURI().getPath().equals("/slow")) {
                // Each /slow request waits here until the latch is counted down in tearDown.
                try { slow.await(); } catch (InterruptedException e) { }
            }
            seen.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + ex.getRequestHeaders().getFirst("X-A") + " "
                    + ex.getRequestHeaders().getFirst("Content-Type") + " " + new String(ex.getRequestBody().readAllBytes()));
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("ok".getBytes());
            ex.close();
        });
        http.start();
        url = "http://127.0.0.1:" + http.getAddress().getPort() + "/x";
        a = Page.launch();
    }

    @After
    public void tearDown() {
        // Counted down before the server stops, so a blocked /slow handler can finish.
        slow.countDown();
        maker.stop();
        http.stop(0);
    }

    void call(String id, String method, String u, String args) throws Exception {
        Page.call(a.webView, method, "{\"url\":\"" + u + "\"" + args + "}", id);
    }

    /**
     * Any failure to read the replies counts as none yet.
     */
    int count(String id) {
        try {
            return Page.replies(a.webView, id).size();
        } catch (Exception e) {
            return 0;
        }
    }

    /** The last reply to id once a final one (without keep) came, as its msg object. */
    JSONObject done(String id) throws Exception {
        Page.await(() -> {
            try {
                List<JSONObject> r = Page.replies(a.webView, id);
                // The call is over once its newest reply has keep false.
                return !r.isEmpty() && !r.get(r.size() - 1).getBoolean("keep");
            } catch (Exception e) {
                return false;
            }
        });
        List<JSONObject> r = Page.replies(a.webView, id);
        return new JSONObject(r.get(r.size() - 1).getString("msg"));
    }

    void pick(File f) {
        ShadowActivity sa = shadowOf(a);
        sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    @Test
    public void requestSendsNormalisedMethodParamsAndBody() throws Exception {
        call("c0", "request", "ftp://h/x", "");
        // A URL that is not http or https is refused with a of 2, and nothing is sent: seen below
        // holds no request for c0.
        assertEquals("{\"a\":2,\"b\":\"url should start with http:\\/\\/ or https:\\/\\/\"}", done("c0").toString());
        // patch goes out as GET with the params in the query: a space becomes %20, the numbers
        // keep their text, and the X-A header value 1 is sent.
        call("c1", "request", url, ",\"method\":\"patch\",\"params\":{\"k\":\"v w\",\"n\":42,\"f\":3.5},\"headers\":{\"X-A\":1}");
        assertEquals("{\"a\":1,\"b\":\"ok\"}", done("c1").toString());
        assertFalse(shadowOf(a.getApplication()).getLatestPopupWindow().isShowing());
        call("c2", "request", url, ",\"method\":\"put\",\"params\":{\"k\":\"v\"},\"body\":\"raw\"");
        done("c2");
        call("c3", "request", url, ",\"method\":\"Post\",\"body\":\"raw\",\"dataType\":\"stream\"");
        // dataType stream still answers the body text "ok" in b.
        assertEquals("ok", done("c3").getString("b"));
        call("c4", "request", url, ",\"method\":\"post\"");
        done("c4");
        call("c5", "request", url, ",\"method\":\"delete\",\"params\":{\"k\":\"v\"},\"body\":\"raw\"");
        done("c5");
        // put with both params and a body sends only the params, form-encoded. Post with a body
        // sends it raw as text/plain. post with neither sends no content type. delete keeps the
        // params in the query and drops the body.
        assertEquals(List.of("GET /x?k=v%20w&n=42&f=3.5 1 null ", "PUT /x null application/x-www-form-urlencoded k=v",
                "POST /x null text/plain; charset=utf-8 raw", "POST /x null null ", "DELETE /x?k=v null null "), seen);
    }

    @Test
    public void uploadSendsChosenFileWithProgressOrCancels() throws Exception {
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        File f = new File(a.getFilesDir(), "up.txt");
        Files.write(f.toPath(), "hello".getBytes());
        // The method get does not apply to uploads: the file goes out as a multipart POST, with
        // the params as a form field.
        call("u1", "upload", url, ",\"method\":\"get\",\"params\":{\"k\":\"v\"}");
        pick(f);
        assertEquals("{\"a\":1,\"b\":\"ok\"}", done("u1").toString());
        // The first reply is progress with keep true. For this 5-byte file it already has b equal
        // to c.
        JSONObject progress = Page.reply(a.webView, "u1");
        assertTrue(progress.getBoolean("keep"));
        progress = new JSONObject(progress.getString("msg"));
        assertEquals(0, progress.getInt("a"));
        assertEquals(progress.getInt("c"), progress.getInt("b"));
        String sent = seen.get(0);
        assertTrue(sent, sent.startsWith("POST /x null multipart/form-data"));
        assertTrue(sent, sent.matches("(?s).*name=\"k\".*\\sv\\s.*name=\"file\"; filename=\"up.txt\".*\\shello\\s.*"));
        // the dialog gave way to the loading popup at 100, and both are closed
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(shadowOf(a.getApplication()).getLatestPopupWindow().isShowing());
        // No copy of the picked file remains in the cache.
        assertFalse(new File(a.getCacheDir(), "up.txt").exists());
        // a file that cannot be read is answered as an error and not sent
        call("u3", "upload", url, "");
        // none.txt does not exist, so the answer has a of 2 and seen still holds a single request.
        pick(new File(a.getFilesDir(), "none.txt"));
        assertEquals(2, done("u3").getInt("a"));
        assertEquals(1, seen.size());

        // 32 << 20 is 32 MiB, so the upload cannot finish while the /slow handler is blocked.
        Files.write(f.toPath(), new byte[32 << 20]);
        call("u2", "upload", url.replace("/x", "/slow"), "");
        pick(f);
        // progress stops while the server does not read: wait until it has
        int[] n = {0, 0};
        // n[0] holds the last reply count and n[1] how many polls in a row it stayed the same and
        // above zero. More than 3 such polls means progress has stopped.
        Page.await(() -> (n[1] = n[0] == (n[0] = count("u2")) && n[0] > 0 ? n[1] + 1 : 0) > 3);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(2, done("u2").getInt("a"));
    }
}
