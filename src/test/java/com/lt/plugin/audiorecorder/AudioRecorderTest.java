/*
 * Drives the AudioRecorder plugin through the same JSON bridge a page uses, under Robolectric,
 * with a server from Page.server that tearDown stops after each test. open() must run first. It
 * launches the activity, clears the ResultSender plugin cache so a fresh AudioRecorder is loaded
 * into rec, and registers a listener under reply id "L", whose kept replies events() collects.
 * call() sends with a fresh id and reduces the reply to "code:msg". send() leaves the reply to be
 * read later, which the permission steps need because that reply only comes after
 * onRequestPermissionsResult.
 */
package com.lt.plugin.audiorecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.lt.app.MainActivity;
import com.lt.plugin.PluginContext;
import com.lt.plugin.ResultSender;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.hangdeng.h5.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.media.MediaUtils;
import server.MakerServer;
import testing.Page;
import testing.RecordingWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class AudioRecorderTest {
    static final String[] PERMISSION = {Manifest.permission.RECORD_AUDIO};
    MakerServer server;
    MainActivity page;
    AudioRecorder rec;
    /**
     * Counter behind call()'s ids (a1, a2, ...), so each call reads only its own reply.
     */
    int seq;

    @After
    public void tearDown() {
        server.stop();
    }

    void open() throws Exception {
        server = Page.server("{\"isOk\":true,\"url\":\"https://example.com/\",\"fs\":[120]}");
        page = Page.launch();
        // Clearing the cache before loadPlugin makes rec the instance built for this activity, not
        // one kept from an earlier test.
        ResultSender.plugins.clear();
        rec = (AudioRecorder) ResultSender.loadPlugin("AudioRecorder");
        // Every listener event is read back from reply id "L", so the listener must be set before
        // any recording starts.
        send("setListener", "{}", "L");
    }

    void send(String method, String args, String id) throws Exception {
        Page.call(page.webView, "plugin", "{\"name\":\"AudioRecorder\",\"method\":\"" + method + "\",\"args\":" + args + "}", id);
    }

    String call(String method, String args) throws Exception {
        String id = "a" + ++seq;
        send(method, args, id);
        JSONObject r = Page.reply(page.webView, id);
        // optString turns an absent msg into an empty string, so a bare success reads "0:".
        return r.getInt("code") + ":" + r.optString("msg");
    }

    /** The events sent to the page's listener (all with keep), and their numbers. */
    List<JSONObject> events(StringBuilder numbers) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : Page.replies(page.webView, "L")) {
            assertTrue(r.getBoolean("keep"));
            out.add(new JSONObject(r.getString("msg")));
            numbers.append(out.get(out.size() - 1).getInt("event")).append(' ');
        }
        return out;
    }

    @Test
    public void recordsUntilTheLimitWithEvents() throws Exception {
        open();
        assertEquals("1:maxDuration less than 1", call("startRecord", "{\"maxDuration\":0}"));
        // Sent without waiting: the reply to "s" only exists once the permission result below is
        // delivered.
        send("startRecord", "{\"maxDuration\":5}", "s");
        assertEquals(PERMISSION[0], shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
        page.onRequestPermissionsResult(PluginContext.lastRequestCode, PERMISSION, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(0, Page.reply(page.webView, "s").getInt("code"));
        assertTrue(rec.recordDialog.isShowing());
        MediaRecorder mr = rec.recorder.recorder;
        // The page gives seconds and the recorder receives milliseconds: 5 becomes 5000.
        assertEquals(5000, shadowOf(mr).getMaxDuration());
        // Firing the recorder's own max-duration callback ends the recording as the limit would,
        // producing the events read next.
        shadowOf(mr).getInfoListener().onInfo(mr, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        StringBuilder n = new StringBuilder();
        List<JSONObject> e = events(n);
        // The first event carries maxDuration 5, the second isCanceled false, and the fourth a
        // duration of 5.
        assertEquals("10 13 10 11 ", n.toString());
        assertEquals(5, e.get(0).getJSONObject("data").getInt("maxDuration"));
        assertFalse(e.get(1).getJSONObject("data").getBoolean("isCanceled"));
        assertEquals(5, e.get(3).getJSONObject("data").getInt("duration"));
        // Seeded with a non-null file so the null check proves the callback really ran on denial.
        File[] got = {new File("x")};
        rec.recordAudio(page, f -> got[0] = f);
        page.onRequestPermissionsResult(PluginContext.lastRequestCode, PERMISSION, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(got[0]);
        // With the permission already held, recordAudio opens its dialog without asking, and the
        // done button hands over the record file.
        shadowOf(page.getApplication()).grantPermissions(PERMISSION);
        rec.recordAudio(page, f -> got[0] = f);
        rec.recordDialog.getContentView().findViewById(R.id.btn_done).performClick();
        assertEquals(MediaUtils.getRecordFile(page), got[0]);
    }

    @Test
    public void stopsReadsUploadsAndRemoves() throws Exception {
        open();
        shadowOf(page.getApplication()).grantPermissions(PERMISSION);
        assertEquals("0:", call("startRecord", "{\"hiddenUI\":true}"));
        assertNull(rec.recordDialog);
        // About one second of recording is reported by stopRecord as a duration of 1.
        Thread.sleep(1000);
        assertEquals("0:{\"duration\":1}", call("stopRecord", "{}"));
        File f = MediaUtils.getRecordFile(page);
        f.getParentFile().mkdirs();
        // Known bytes 1, 2, 3 come back from read base-64 encoded as AQID.
        Files.write(f.toPath(), new byte[]{1, 2, 3});
        assertEquals("0:AQID", call("read", "{}"));
        assertEquals("1:invalid url", call("upload", "{\"url\":\"ftp://h/u\"}"));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler answers with the request method followed by the body length, so the final
        // event shows both.
        http.createContext("/u", x -> {
            byte[] got = x.getRequestBody().readAllBytes();
            x.sendResponseHeaders(200, 0);
            x.getResponseBody().write((x.getRequestMethod() + got.length).getBytes());
            x.close();
        });
        http.start();
        try {
            assertEquals("0:", call("upload", "{\"url\":\"http://127.0.0.1:" + http.getAddress().getPort() + "/u\"}"));
            Page.await(() -> {
                try {
                    return events(new StringBuilder()).toString().contains("\"event\":21");
                } catch (Exception e) {
                    return false;
                }
            });
        } finally {
            http.stop(0);
        }
        StringBuilder n = new StringBuilder();
        List<JSONObject> e = events(n);
        // Any number of 10 events may follow the first, then one 13, at least one 20, and a single
        // closing 21.
        assertTrue(n.toString(), n.toString().matches("10 (10 )*13 (20 )+21 "));
        JSONObject up = e.get(e.size() - 2).getJSONObject("data"), done = e.get(e.size() - 1).getJSONObject("data");
        assertEquals(up.getLong("total"), up.getLong("uploaded"));
        // The last progress event has uploaded equal to total, and the response is POST plus that
        // total, so a total of 300 would read POST300.
        assertEquals("true POST" + up.getLong("total"), done.getBoolean("success") + " " + done.getString("response"));
        assertEquals("0:", call("remove", "{}"));
        assertEquals("1:audio not exist", call("play", "{}"));
    }

    @Test
    public void playsPausesResumesAndStops() throws Exception {
        open();
        File f = MediaUtils.getRecordFile(page);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[]{1});
        // Registering the file with the media player shadow gives it a 3000 ms length, which
        // duration reports as 3.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.toString()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        assertEquals("0:", call("play", "{}"));
        MediaPlayer mp = (MediaPlayer) rec.player.target;
        assertEquals("0:{\"duration\":3}", call("duration", "{}"));
        call("pause", "{}");
        assertFalse(mp.isPlaying());
        call("resume", "{}");
        assertTrue(mp.isPlaying());
        call("stop", "{}");
        // After stop, duration answers -1.
        assertEquals("0:{\"duration\":-1}", call("duration", "{}"));
    }
}
