/*
 * Tests the GtPush plugin, whose SDK PushManager, reached through getInstance(), exposes tags and
 * badgeNum for the tests to read back. start() runs before each test, starting a server and
 * launching the page. call() sends a bridge call without waiting, and answer() also returns the
 * reply's msg. push() feeds an SDK callback in by starting PushIntentService with an action and a
 * "data" extra. The main looper is then idled so that timed and posted work runs.
 */
package com.lt.plugin.gtpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.webkit.WebView;

import com.igexin.sdk.PushManager;
import com.lt.app.App;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.lt.audioplayer.AudioPlayerService;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import flow.PendingAction;
import server.MakerServer;
import testing.Page;
import testing.RecordingWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class GtPushTest {
    MakerServer server;
    WebView page;

    @Before
    public void start() throws Exception {
        server = Page.server("{\"isOk\":true,\"url\":\"https://example.com/\",\"fs\":[120]}");
        page = Page.launch().webView;
    }

    @After
    public void stop() {
        server.stop();
    }

    void call(String method, String args, String id) throws Exception {
        Page.call(page, "plugin", "{\"name\":\"GtPush\",\"method\":\"" + method + "\",\"args\":" + args + "}", id);
    }

    String answer(String method, String args, String id) throws Exception {
        call(method, args, id);
        return Page.reply(page, id).optString("msg");
    }

    // the push service hands the SDK's callback to the app's service
    static void push(String action, Serializable data) {
        // create() then startCommand(0, 1) delivers the intent with no flags and start id 1.
        Robolectric.buildService(PushIntentService.class, new Intent(action).putExtra("data", data)).create().startCommand(0, 1);
    }

    @Test
    public void callsWaitForInitThenClientIdIsPolledAndTagsChecked() throws Exception {
        call("isPushTurnedOn", "{}", "a");
        call("setTag", "{\"tags\":[\"x\"]}", "b");
        // Before initSdk the plugin holds both calls without replying.
        assertEquals(0, Page.replies(page, "a").size() + Page.replies(page, "b").size());
        assertEquals("", answer("initSdk", "{}", "i"));
        assertEquals("true", answer("isPushTurnedOn", "{}", "c"));

        // no id issued: ten more tries a second apart, then what it has
        call("getClientid", "{}", "d");
        // Nine seconds of retries still leave "d" unanswered; the tenth second brings a reply with
        // no msg.
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        assertEquals(0, Page.replies(page, "d").size());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(Page.replies(page, "d").get(0).has("msg"));
        call("getClientid", "{}", "e");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // A client id that arrives two seconds into the retries is answered within the next
        // second.
        push("clientId", "cid");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("cid", Page.reply(page, "e").getString("msg"));

        // A single empty tag makes setTag answer false and leaves the SDK's tag set empty.
        assertEquals("false", answer("setTag", "{\"tags\":[\"a\",\"\"]}", "f"));
        assertTrue(PushManager.getInstance().tags.isEmpty());
        assertEquals("true", answer("setTag", "{\"tags\":[\"a\",\"b\"]}", "g"));
    }

    @Test
    public void pushedMessagesReachListenerNotifyAndOpen() throws Exception {
        call("setListener", "{}", "l");
        String body = "{\"notify\":true,\"content\":\"Hi\",\"url\":\"https://example.com/n\",\"sound\":\"s.mp3\"}";
        // A message asking to notify with a sound starts the audio service with that path and
        // posts one notification titled with the app's label.
        push("message", new GTTransmitMessage("m1", body.getBytes()));
        ShadowLooper.idleMainLooper();
        Application app = RuntimeEnvironment.getApplication();
        Intent sound = shadowOf(app).getNextStartedService();
        assertEquals(AudioPlayerService.class.getName(), sound.getComponent().getClassName());
        assertEquals("s.mp3", sound.getStringExtra("k_MediaPath"));
        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(app.getString(app.getApplicationInfo().labelRes), shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("https://example.com/n", shadowOf(shown.get(0).contentIntent).getSavedIntent().getDataString());

        // A message with only a url opens it as an activity, and the arrived callback becomes a
        // third listener reply.
        push("message", new GTTransmitMessage("m2", "{\"url\":\"https://example.com/u\"}".getBytes()));
        push("arrived", new GTNotificationMessage("m3", "c"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("https://example.com/u", shadowOf(app).getNextStartedActivity().getDataString());
        List<JSONObject> got = Page.replies(page, "l");
        // The three kept replies are the two messages and the arrived notification; the first
        // carries the raw body as payload.
        assertEquals(3, got.size());
        assertTrue(got.get(2).getBoolean("keep"));
        assertEquals(body, new JSONObject(got.get(0).getString("msg")).getString("payload"));
        assertEquals("m3", new JSONObject(got.get(2).getString("msg")).getString("messageId"));
    }

    @Test
    public void startsWithTheAppOnceAgreedAndSetsTheBadge() throws Exception {
        // Resetting pluginsStarted and storing agree=true lets the plugin start with the app on
        // launch, with no initSdk call.
        PendingAction.pluginsStarted = false;
        App.prefs().edit().putBoolean("agree", true).commit();
        page = Page.launch().webView;
        assertEquals("true", answer("isPushTurnedOn", "{}", "a"));
        // the maker-specific setter found by reflection
        assertEquals("true", answer("setBadge", "{\"badge\":5}", "b"));
        assertEquals(5, PushManager.getInstance().badgeNum);
    }
}
