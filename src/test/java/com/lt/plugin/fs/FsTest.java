package com.lt.plugin.fs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;


import com.lt.app.MainActivity;
import com.lt.plugin.PluginContext;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.hangdeng.h5.R;
import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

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
public class FsTest {
    MakerServer server;
    MainActivity page;
    File root;
    int seq;

    @After
    public void tearDown() {
        server.stop();
    }

    void open(String flags) throws Exception {
        server = Page.server("{\"isOk\":true,\"url\":\"https://example.com/\",\"fs\":" + flags + "}");
        page = Page.launch();
        root = new File(page.getFilesDir(), "fs");
        // Made up front so checks like new File(root, ...) have a directory to look in.
        root.mkdirs();
    }

    /** Fs.method(args) as the page calls it: "code:msg" of the reply. */
    String call(String method, String args) throws Exception {
        String id = "c" + ++seq;
        Page.call(page.webView, "plugin", "{\"name\":\"Fs\",\"method\":\"" + method + "\",\"args\":" + args + "}", id);
        JSONObject r = Page.reply(page.webView, id);
        return r.getInt("code") + ":" + r.optString("msg");
    }

    List<JSONObject> replies(String id) {
        try {
            return Page.replies(page.webView, id);
        } catch (Exception e) {
            // Rethrown unchecked so replies() can be called from Page.await lambdas, which cannot
            // throw checked exceptions.
            throw new RuntimeException(e);
        }
    }

    @Test
    public void pluginCallsNeedTheLicence() throws Exception {
        open("[]");
        // With an empty "fs" list the call is refused with code 99 and nothing is written.
        assertEquals("99:" + page.getString(R.string.m_n), call("writeText", "{\"s\":\"fs://a.txt\",\"a\":\"x\"}"));
        assertFalse(new File(root, "a.txt").exists());
    }

    @Test
    public void writesReadsCopiesAndHashes() throws Exception {
        open("[120]");
        assertEquals("0:", call("writeText", "{\"s\":\"fs://d/a.txt\",\"a\":\"ab\"}"));
        assertEquals("0:", call("appendBinary", "{\"s\":\"fs://d/a.txt\",\"a\":\"Yw==\"}"));
        // The appended bytes follow "ab", and readText returns the whole content with a trailing
        // newline.
        assertEquals("0:abc\n", call("readText", "{\"s\":\"fs://d/a.txt\"}"));
        assertEquals("0:[\"fs://d/a.txt\"]", call("list", "{\"s\":\"fs://d\"}"));
        // A path that climbs above the root with .. is refused with the path error string.
        assertEquals("1:" + page.getString(R.string.plugin_fs_e_path), call("exist", "{\"s\":\"fs://../x\"}"));
        // A /android_asset path is readable as well; only the start of its text is checked.
        assertTrue(call("readText", "{\"s\":\"/android_asset/ym-inject.js\"}").startsWith("0:/*\n * The page side"));
        assertEquals("0:", call("copy", "{\"s\":\"fs://d/a.txt\",\"d\":\"fs://b.txt\"}"));
        // copy does not overwrite: repeating the same copy fails because b.txt now exists.
        assertEquals("1:destination file is exist", call("copy", "{\"s\":\"fs://d/a.txt\",\"d\":\"fs://b.txt\"}"));
        assertEquals("0:ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", call("sha256", "{\"s\":\"fs://b.txt\"}"));
        assertEquals("0:", call("writeText", "{\"s\":\"fs://e.txt\",\"a\":\"\"}"));
        // A zero-length file gets no digest; sha256 answers with code 1.
        assertEquals("1:file is empty", call("sha256", "{\"s\":\"fs://e.txt\"}"));
    }

    @Test
    public void unzipsWithPasswordAndRejectsEntriesOutside() throws Exception {
        open("[120]");
        ZipParameters p = new ZipParameters();
        p.setEncryptFiles(true);
        // AES encryption means the archive cannot be extracted without the password.
        p.setEncryptionMethod(EncryptionMethod.AES);
        p.setFileNameInZip("in/a.txt");
        try (ZipFile z = new ZipFile(new File(root, "s.zip"), "pw".toCharArray())) {
            z.addStream(new ByteArrayInputStream("x".getBytes()), p);
        }
        assertEquals("1:missing password", call("unzip", "{\"s\":\"fs://s.zip\",\"d\":\"fs://out\"}"));
        // With pwd the entry is extracted under out and keeps its in/ folder.
        assertEquals("0:", call("unzip", "{\"s\":\"fs://s.zip\",\"d\":\"fs://out\",\"pwd\":\"pw\"}"));
        assertEquals("x", new String(Files.readAllBytes(new File(root, "out/in/a.txt").toPath())));
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(new File(root, "evil.zip")))) {
            // An entry name starting with ../ would land beside out rather than inside it.
            z.putNextEntry(new ZipEntry("../evil.txt"));
            z.write(1);
        }
        assertEquals("1:entry is outside of the destination directory", call("unzip", "{\"s\":\"fs://evil.zip\",\"d\":\"fs://out\"}"));
        // The refusal comes before anything is written, so no file appears at the root.
        assertFalse(new File(root, "evil.txt").exists());
    }

    @Test
    public void downloadsHttpIntoFileWithProgressAndOpensIt() throws Exception {
        open("[120]");
        // 200000 bytes; the test expects at least one progress reply before the final one.
        byte[] body = new byte[200000];
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/f", x -> {
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        http.start();
        try {
            String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/f";
            assertEquals("1:must be a http or https url", call("download", "{\"url\":\"ftp://h/f\",\"path\":\"fs://f\"}"));
            assertEquals("1:path is a directory and exist", call("download", "{\"url\":\"" + url + "\",\"path\":\"fs://\"}"));
            Page.call(page.webView, "plugin", "{\"name\":\"Fs\",\"method\":\"download\",\"args\":{\"url\":\"" + url + "\",\"path\":\"fs://dl/f.bin\",\"autoOpen\":true}}", "d");
            // An autoOpen download asks for the notification permission, which the test grants
            // before waiting.
            assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
            page.onRequestPermissionsResult(PluginContext.lastRequestCode, new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{PackageManager.PERMISSION_GRANTED});
            // Progress replies carry keep, and the wait ends when the latest reply lacks it.
            Page.await(() -> !replies("d").isEmpty() && !replies("d").get(replies("d").size() - 1).optBoolean("keep"));
        } finally {
            http.stop(0);
        }
        List<JSONObject> r = replies("d");
        JSONObject end = r.remove(r.size() - 1);
        // The final reply has a=1, with t the total and d the bytes done, both 200000.
        assertEquals("0:{\"a\":1,\"t\":200000,\"d\":200000}", end.getInt("code") + ":" + end.getString("msg"));
        assertFalse(r.isEmpty());
        for (JSONObject o : r) {
            JSONObject m = new JSONObject(o.getString("msg"));
            // Every earlier reply is kept progress with a=0, the same total and a positive count.
            assertTrue(o.getBoolean("keep") && m.getInt("a") == 0 && m.getInt("t") == 200000 && m.getInt("d") > 0);
        }
        assertEquals(200000, new JSONObject(r.get(r.size() - 1).getString("msg")).getInt("d"));
        assertEquals(200000, new File(root, "dl/f.bin").length());
        assertFalse(shadowOf(page.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        Page.await(() -> shadowOf(page).peekNextStartedActivity() != null);
        // After the notification is posted, autoOpen starts a view activity for the file.
        assertEquals(Intent.ACTION_VIEW, shadowOf(page).getNextStartedActivity().getAction());
    }

    @Test
    public void opensSharesSizesAndDeletes() throws Exception {
        open("[120]");
        assertEquals("0:", call("writeBinary", "{\"s\":\"fs://m/b.bin\",\"a\":\"AQID\"}"));
        assertEquals("1:bad base-64", call("writeBinary", "{\"s\":\"fs://m/c.bin\",\"a\":\"A!\"}"));
        assertEquals("1:file not exist", call("open", "{\"s\":\"fs://m/none\"}"));
        // open on an absent file sends one error reply and nothing after it.
        assertEquals(1, replies("c" + seq).size());
        assertEquals("0:", call("mkdir", "{\"s\":\"fs://m/d\"}"));
        assertEquals("0:3", call("size", "{\"s\":\"fs://m/b.bin\"}"));
        assertEquals("0:AQID\n", call("readBinary", "{\"s\":\"fs://m/b.bin\"}"));
        assertEquals("0:", call("open", "{\"s\":\"fs://m/b.bin\"}"));
        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals("content " + Intent.ACTION_VIEW, view.getData().getScheme() + " " + view.getAction());
        assertEquals("0:", call("share", "{\"s\":\"fs://m/b.bin\"}"));
        Intent send = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // share wraps its send intent in a chooser, and the stream it sends is the same content
        // uri that open used.
        assertEquals(view.getData(), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // delete removes the whole m directory, including b.bin and the empty d.
        assertEquals("0:", call("delete", "{\"s\":\"fs://m\"}"));
        assertFalse(new File(root, "m").exists());
    }
}
