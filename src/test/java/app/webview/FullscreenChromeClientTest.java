/*
 * Calls the chrome client's onShowCustomView and onHideCustomView directly. It then checks the
 * FullScreenDialog fragment tagged "fullscreen", the requested orientation, keep-screen-on and the
 * system UI flags. On entering, the app asks the page for the video's size by evaluating
 * JavaScript. A taller-than-wide answer gives portrait, and anything else gives landscape.
 */
package app.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.webkit.WebChromeClient;

import com.lt.app.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.startup.FullScreenDialog;
import server.MakerServer;
import testing.Page;
import testing.RecordingWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class FullscreenChromeClientTest {
    MakerServer server;
    MainActivity activity;
    /**
     * Records each call the app makes to the custom view callback to hide the video.
     */
    final List<String> hidden = new ArrayList<>();

    @After
    public void tearDown() {
        server.stop();
    }

    /** The page's video goes fullscreen; the page answers the app's size question with size. */
    FullScreenDialog enter(WebChromeClient chrome, View video, String size) {
        chrome.onShowCustomView(video, () -> hidden.add("hidden"));
        ShadowLooper.idleMainLooper();
        // The size arrives the way evaluateJavascript returns values: a JSON string whose content
        // is itself JSON, hence the double escaping in the callers.
        shadowOf(activity.webView).getLastEvaluatedJavascriptCallback().onReceiveValue(size);
        ShadowLooper.idleMainLooper();
        return (FullScreenDialog) activity.getSupportFragmentManager().findFragmentByTag("fullscreen");
    }

    @Test
    public void fullscreenVideoTakesItsOwnOrientation() throws Exception {
        server = Page.server("{\"isOk\":true,\"url\":\"https://example.com/\"}");
        activity = Page.launch();
        WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
        View video = new View(activity);
        // 720 wide by 1280 high is taller than wide, so the orientation is portrait.
        FullScreenDialog dialog = enter(chrome, video, "\"{\\\"w\\\":720,\\\"h\\\":1280}\"");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // The dialog puts the video in a root view that keeps the screen on while fullscreen.
        View root = (View) video.getParent();
        assertTrue(root.getKeepScreenOn());
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN,
                dialog.getDialog().getWindow().getDecorView().getSystemUiVisibility());
        chrome.onHideCustomView();
        ShadowLooper.idleMainLooper();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        assertEquals(List.of("hidden"), hidden);
        assertFalse(root.getKeepScreenOn());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("fullscreen"));
        // a wide video, or a page without a fullscreen video element, plays in landscape
        enter(chrome, new View(activity), "\"{\\\"w\\\":1280,\\\"h\\\":720}\"");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // The view is hidden before entering again, so each enter starts with the dialog closed.
        chrome.onHideCustomView();
        // An empty size object gives no dimensions, which falls back to landscape.
        enter(chrome, new View(activity), "\"{}\"");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }
}
