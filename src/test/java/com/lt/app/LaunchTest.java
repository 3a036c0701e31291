/*
 * Covers MainActivity's start-up paths: a downloaded config, a cached config used when the
 * download fails, the delayed silent config load, an empty server setting and a refused config.
 * Page sets up the server and the launch. messages() and alert() read alerts back from
 * Robolectric's list of shown dialogs. The cached-config test writes the k_lt and k_lt_ver
 * preferences itself and reruns App.onCreate, so the app starts as it would after an earlier
 * successful download.
 */
package com.lt.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.TextView;

import com.lt.plugin.HttpRequest;

import net.hangdeng.h5.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import model.AppConfig;

import server.MakerServer;
import testing.Page;
import testing.RecordingWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class LaunchTest {
    MakerServer server;

    @After
    public void tearDown() {
        // Some tests never start a server, so server may still be null here.
        if (server != null) server.stop();
    }

    /** The messages of the alerts shown so far. */
    static List<String> messages() {
        // Dialogs without a standard message view are filtered out rather than dereferenced.
        return ShadowDialog.getShownDialogs().stream().map(d -> (TextView) d.findViewById(android.R.id.message))
                .filter(t -> t != null).map(t -> t.getText().toString()).collect(Collectors.toList());
    }

    static Dialog alert(String message) {
        // Returns the first shown dialog whose message equals message; get() throws
        // NoSuchElementException when none matches, which fails the test.
        return ShadowDialog.getShownDialogs().stream().filter(d -> {
            TextView t = d.findViewById(android.R.id.message);
            return t != null && message.contentEquals(t.getText());
        }).findFirst().get();
    }

    @Test
    public void loadsConfiguredStartUrlAndShowsTrialNotice() throws Exception {
        server = Page.server("{\"isOk\":true,\"url\":\"https://example.com/start\",\"fs\":[29]}");
        MainActivity activity = Page.launch();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());

        assertEquals("https://example.com/start", shadowOf(activity.webView).getLastLoadedUrl());
        // The config came from the /gate/config/ path of the local server.
        assertTrue(server.requests.contains("/gate/config/"));
        assertTrue(messages().contains(activity.getString(R.string.trail)));
        assertTrue(shadowOf(activity.webView).getLastAdditionalHttpHeaders().isEmpty()); // no Referer for the first page
        // kept for a start whose download fails
        assertEquals(App.instance.configVersion, App.prefs().getInt("k_lt_ver", -1));
        // The whole config JSON is stored, so the start URL appears inside it.
        assertTrue(App.prefs().getString("k_lt", "").contains("example.com/start"));
    }

    @Test
    public void cachedConfigServesWhenDownloadFails() throws Exception {
        App.prefs().edit().putInt("k_lt_ver", App.instance.configVersion)
                .putString("k_lt", "{\"isOk\":true,\"pd\":1,\"x5\":true,\"url\":\"https://example.com/cached\"}").commit();
        // Rerunning onCreate makes App read the preferences written just above.
        App.instance.onCreate(); // the next start of the app
        // With no config to serve, the download fails and the cached config is used.
        server = Page.server(null);
        MainActivity activity = Page.launch();

        // x5 without com.TWebView loads directly; pd 1: no trial notice
        assertEquals("https://example.com/cached", shadowOf(activity.webView).getLastLoadedUrl());
        assertFalse(messages().contains(activity.getString(R.string.trail)));
        // An intent with the _exit extra finishes the activity.
        activity.onNewIntent(new Intent().putExtra("_exit", true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void delayedLoadIsSilentAndComesAfterTwoAndAHalfSeconds() throws Exception {
        server = Page.server(null);
        List<AppConfig> loaded = new ArrayList<>();
        new DelayedLoadTask(App.instance, loaded::add, 0).run();
        // At 2400 ms no HTTP call has started yet.
        ShadowLooper.idleMainLooper(2400, TimeUnit.MILLISECONDS);
        assertEquals(0, HttpRequest.CLIENT.dispatcher().runningCallsCount());
        // 100 ms more reaches 2500 ms, which releases the request.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Waits until the server has seen a request and the shared client's dispatcher is idle, so
        // the failed call has been fully handled.
        Page.await(() -> !server.requests.isEmpty() && HttpRequest.CLIENT.dispatcher().runningCallsCount() == 0);
        assertTrue(loaded.isEmpty()); // a failed silent load answers nothing
        // Changing config on the running server makes the next load succeed without a restart.
        server.config = "{\"isOk\":true,\"url\":\"https://example.com/late\"}";
        new DelayedLoadTask(App.instance, loaded::add, 1).run();
        Page.await(() -> !loaded.isEmpty());
        assertEquals("https://example.com/late", loaded.get(0).url);
    }

    @Test
    public void emptyServerSettingShowsNetworkErrorThatClosesThePage() throws Exception {
        // Launched without Page.server, so the server setting is empty.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Dismissing the network error alert finishes the activity once the looper runs the posted
        // work.
        alert(activity.getString(R.string.network_error)).dismiss();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedConfigShowsItsMessageAndEndsTheApp() throws Exception {
        server = Page.server("{\"isOk\":false,\"msg\":\"Licence expired\",\"url\":\"https://example.com/\"}");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The refused config's msg becomes an alert, which arrives asynchronously, so the test
        // waits for it.
        Page.await(() -> messages().contains("Licence expired"));
        alert("Licence expired").dismiss();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        // A refused config never loads its url into the web view.
        assertNull(shadowOf(activity.webView).getLastLoadedUrl());
    }
}
