/*
 * Tests PhotoViewer both when a page's photoView call starts it and when it is built directly with
 * option JSON in the "com.lt.plugin.K_OPTION" extra. viewer() runs the activity through setup so
 * its views and pager exist, and text() reads a TextView. A local HttpServer serves a small PNG
 * and counts requests, so the test can see that saving fetches the image again. tearDown stops
 * only the servers a test created, since the second test starts neither.
 */
package com.lt.plugin.photoview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lt.app.MainActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import net.hangdeng.h5.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.MakerServer;
import testing.Page;
import testing.RecordingWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class PhotoViewerTest {
    MakerServer server;
    HttpServer http;

    @After
    public void tearDown() {
        if (server != null) server.stop();
        if (http != null) http.stop(0);
    }

    PhotoViewer viewer(Intent intent) {
        return Robolectric.buildActivity(PhotoViewer.class, intent).setup().get();
    }

    String text(PhotoViewer v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void pageImageListOpensTheViewerThatSavesHttpItems() throws Exception {
        server = Page.server("{\"isOk\":true,\"url\":\"https://example.com/\",\"fs\":[120,25,26,28]}");
        MainActivity page = Page.launch();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4 by 4 PNG, enough for the pager's ImageView to get a drawable.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        AtomicInteger hits = new AtomicInteger();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/a.png", x -> {
            hits.incrementAndGet();
            x.sendResponseHeaders(200, png.size());
            x.getResponseBody().write(png.toByteArray());
            x.close();
        });
        http.start();
        String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/a.png";
        // The item with an empty url is dropped, so the counter reads 1/2, with the share text
        // beside it.
        Page.call(page.webView, "photoView", "{\"items\":[{\"url\":\"" + url + "\"},{\"url\":\"\"},{\"url\":\"file:///b.png\"}],\"share_text\":\"S\"}", null);
        PhotoViewer v = viewer(shadowOf(page).getNextStartedActivity());
        // With no screenOrientation given, this viewer requests landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, v.getRequestedOrientation());
        assertEquals("1/2 S", text(v, R.id.txt_count) + " " + text(v, R.id.txt_text));
        Page.await(() -> v.pager.getChildAt(0) != null && ((ImageView) v.pager.getChildAt(0)).getDrawable() != null);
        assertNotNull(((ImageView) v.pager.getChildAt(0)).getDrawable());
        // Loads so far are remembered so the save can be seen to make exactly one more request.
        int loads = hits.get();
        v.findViewById(R.id.btn_down).performClick();
        Page.await(() -> v.getString(R.string.plugin_photoview_saved).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(v.getString(R.string.plugin_photoview_saved), ShadowToast.getTextOfLatestToast());
        assertEquals(loads + 1, hits.get());
        // The latest dialog is no longer showing once the saved toast appears.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // share: the images go to the system share sheet with the text
        PhotoViewer shares = viewer(new Intent().putExtra("com.lt.plugin.K_OPTION",
                "{\"items\":[{\"url\":\"" + url + "\"},{\"url\":\"" + url + "\"}],\"share_text\":\"S\",\"share\":true}"));
        shares.findViewById(R.id.btn_share).performClick();
        Page.await(() -> shadowOf(shares).peekNextStartedActivity() != null);
        // The chooser carries the send intent under EXTRA_INTENT, with one stream per item.
        Intent send = shadowOf(shares).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE + " S", send.getAction() + " " + send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void startsInRangeScrollsAroundAndTogglesTheToolbar() throws Exception {
        String items = "[{\"url\":\"http://127.0.0.1:1/a\"},{\"url\":\"http://127.0.0.1:1/b\"},{\"url\":\"http://127.0.0.1:1/c\"}]";
        PhotoViewer v = viewer(new Intent().putExtra("com.lt.plugin.K_OPTION",
                "{\"items\":" + items + ",\"startIndex\":7,\"autoScrollInterval\":1000,\"screenOrientation\":2}"));
        // screenOrientation 2 requests portrait, and startIndex 7, past the three items, falls
        // back to 0.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, v.getRequestedOrientation());
        assertEquals(0, v.pager.getCurrentItem());
        // The download button is hidden for these options.
        assertEquals(View.GONE, v.findViewById(R.id.btn_down).getVisibility());
        // Each 1000 ms tick advances one page and wraps after the last: 0 to 1, then 2, then back
        // to 0.
        for (int page : new int[]{1, 2, 0}) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            assertEquals(page, v.pager.getCurrentItem());
        }
        // A tap on the current image hides the toolbar, and a second tap shows it again.
        v.pager.getChildAt(0).performClick();
        assertEquals(View.GONE, v.findViewById(R.id.toolbar).getVisibility());
        v.pager.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.toolbar).getVisibility());
    }
}
