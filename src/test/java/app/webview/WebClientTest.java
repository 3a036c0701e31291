/*
 * Checks where the main web view's client sends tapped links, using a config served by a local
 * MakerServer. start() serves a config with the given fs list and page rules: /out goes to the
 * browser and /in stays in place. It then launches MainActivity and returns the client that the
 * shadow recorded, and open() sorts each tap into one of three outcomes. tearDown stops the server
 * without a null check, so every test here calls start first.
 */
package app.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebViewClient;

import com.lt.app.MainActivity;
import com.lt.app.WebActivityCallback;
import com.lt.app.views.LTTabView;
import com.lt.plugin.Tools;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

import server.MakerServer;
import testing.Page;
import testing.RecordingWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class WebClientTest {
    MakerServer server;
    MainActivity activity;

    @After
    public void tearDown() {
        server.stop();
    }

    WebViewClient start(String flags) throws Exception {
        // flags is pasted into the JSON unquoted, so it must be a JSON array literal such as [1,2]
        // or [].
        server = Page.server("{\"isOk\":true,\"url\":\"https://example.com/start\",\"fs\":" + flags
                + ",\"page\":{\"browser\":[\"/out\"],\"self\":[\"/in\"]}}");
        activity = Page.launch();
        return shadowOf(activity.webView).getWebViewClient();
    }

    /** Where a tapped link opens: 0 in place, 1 outside, 2 a browser. */
    int open(WebViewClient client, String url) {
        // Read before the tap, because an in-place load changes getUrl, and that load's Referer
        // header must be the page the tap came from.
        String referer = activity.webView.getUrl();
        // Every case expects the client to take the load over; a false return would leave it to
        // the web view and fail here.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, url));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // No started activity means the client loaded the URL in the same view.
        if (intent == null) {
            assertEquals(url, shadowOf(activity.webView).getLastLoadedUrl());
            assertEquals(referer, shadowOf(activity.webView).getLastAdditionalHttpHeaders().get("Referer"));
            return 0;
        }
        assertEquals(url, intent.getDataString());
        // A started intent with CATEGORY_BROWSABLE counts as a browser (2); any other, such as the
        // one for the tel: link, counts as outside (1).
        return intent.hasCategory(Intent.CATEGORY_BROWSABLE) ? 2 : 1;
    }

    @Test
    public void linksOpenWhereTheConfigSays() throws Exception {
        WebViewClient client = start("[1,2]");
        assertEquals(1, open(client, "tel:10086"));
        // The xapp-target query parameter decides before the host does: a start-site URL still
        // goes to the browser, and an other-site URL with self stays.
        assertEquals(2, open(client, "https://example.com/a?xapp-target=browser"));
        // /out and /in match the browser and self lists of the served page rules.
        assertEquals(2, open(client, "https://example.com/out"));
        assertEquals(0, open(client, "https://other.org/b?xapp-target=self"));
        assertEquals(0, open(client, "https://other.org/in"));
        // feature 1: the start URL's site stays in the app, apks and other sites follow option 2
        assertEquals(0, open(client, "https://m.example.com/c"));
        assertEquals(1, open(client, "https://example.com/app.apk"));
        assertEquals(1, open(client, "https://other.org/d"));
    }

    @Test
    public void option17KeepsOtherSitesInTheApp() throws Exception {
        WebViewClient client = start("[1,2,17]");
        // The same other-site link that gave 1 under [1,2] now stays in place.
        assertEquals(0, open(client, "https://other.org/d"));
    }

    @Test
    public void tabViewHandsTappedLinksToThePage() throws Exception {
        start("[]");
        LTTabView tab = new LTTabView(activity, new WebActivityCallback(activity, 0));
        WebViewClient client = shadowOf(tab).getWebViewClient();
        tab.loadUrl("https://example.com/tab");
        // A tap right after loadUrl is left to the tab itself (false).
        assertFalse(client.shouldOverrideUrlLoading(tab, "https://example.com/tab2"));
        Thread.sleep(250);
        // After 250 ms the tab takes the tap over, and the main web view loads the URL once the
        // main looper runs.
        assertTrue(client.shouldOverrideUrlLoading(tab, "https://example.com/t"));
        ShadowLooper.idleMainLooper();
        assertEquals("https://example.com/t", shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void finishedPageGetsTheBridgeScript() throws Exception {
        WebViewClient client = start("[]");
        // without feature 1 every web link stays in the app
        assertEquals(0, open(client, "https://other.org/d"));
        // The finished page should get the ym-inject.js asset evaluated; RecordingWebView collects
        // each evaluated script in scripts.
        client.onPageFinished(activity.webView, "https://other.org/d");
        String script = Tools.readAsset(activity, "ym-inject.js");
        assertTrue(Shadow.<RecordingWebView>extract(activity.webView).scripts.contains(script));
    }
}
