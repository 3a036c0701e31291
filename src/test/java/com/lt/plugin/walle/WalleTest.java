/*
 * Checks that the Walle plugin's info method, called through the page bridge, reads a channel from
 * the comment of the app's own APK file. The test points the application's sourceDir at a cache
 * file and asks once before anything is written there, expecting an empty channel. It then writes
 * a zip whose comment is a JSON object and asks again under a second callback id. The channel key
 * comes back as channel, and every other key comes back grouped under extra.
 */
package com.lt.plugin.walle;

import static org.junit.Assert.assertEquals;

import com.lt.app.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.MakerServer;
import testing.Page;
import testing.RecordingWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class WalleTest {
    MakerServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void infoReadsTheChannelFromTheApkComment() throws Exception {
        server = Page.server("{\"isOk\":true,\"url\":\"https://example.com/\",\"fs\":[120]}");
        MainActivity page = Page.launch();
        File apk = new File(page.getCacheDir(), "base.apk");
        // Only sourceDir is redirected, so the plugin reads whatever this path holds at call time;
        // the file is written only after the first call.
        page.getApplicationInfo().sourceDir = apk.getPath();
        Page.call(page.webView, "plugin", "{\"name\":\"Walle\",\"method\":\"info\"}", "a");
        // With no file, the reply still carries a channel, as an empty string, and has no extra
        // key.
        assertEquals("{\"channel\":\"\"}", Page.reply(page.webView, "a").getString("msg"));
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(apk))) {
            // An empty entry keeps the archive a valid zip; only the comment is read.
            z.putNextEntry(new ZipEntry("classes.dex"));
            z.setComment("{\"channel\":\"store\",\"k\":\"v\"}");
        }
        Page.call(page.webView, "plugin", "{\"name\":\"Walle\",\"method\":\"info\"}", "b");
        JSONObject info = new JSONObject(Page.reply(page.webView, "b").getString("msg"));
        assertEquals("store", info.getString("channel"));
        // Keys other than channel, here k, are passed on together as the extra object.
        assertEquals("{\"k\":\"v\"}", info.getJSONObject("extra").toString());
    }
}
