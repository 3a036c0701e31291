/*
 * Drives MainActivity through four window events in one test: the soft keyboard shrinking the
 * visible area, a switch to night mode, the system showing bars that the config hides, and a
 * pull-to-refresh gesture. keyboard() plays the system's part by resizing the default display and
 * dispatching a global layout. After each call, the drawer layout's height must equal the visible
 * height.
 */
package com.lt.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplay;

import refresh.PullRefreshLayout;
import server.MakerServer;
import testing.Page;
import testing.RecordingWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class ForceDarkActivityTest {
    MakerServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /** The system's part: the soft keyboard leaves visible px of the window, then layout runs. */
    static void keyboard(View decor, int visible) {
        // Setting the height alone notifies nothing; only the layout dispatch on the next line
        // runs the activity's listener.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(visible);
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
    }

    @Test
    public void pageFollowsKeyboardDarkModeAndBars() throws Exception {
        server = Page.server("{\"isOk\":true,\"url\":\"https://example.com/\",\"page\":{\"enablePullRefresh\":true}}");
        MainActivity activity = Page.launch();
        View decor = activity.getWindow().getDecorView();
        int full = decor.getHeight();
        // For example, with full = 1600 px, 800 px stay visible and the drawer must shrink to 800;
        // restoring 1600 must grow it back.
        keyboard(decor, full / 2);
        assertEquals(full / 2, activity.drawerLayout.getLayoutParams().height);
        keyboard(decor, full);
        assertEquals(full, activity.drawerLayout.getLayoutParams().height);

        // Changing qualifiers does not call the activity, so onConfigurationChanged is invoked by
        // hand with the new night configuration.
        RuntimeEnvironment.setQualifiers("+night");
        activity.onConfigurationChanged(activity.getResources().getConfiguration());
        assertEquals(WebSettings.FORCE_DARK_ON, activity.webView.getSettings().getForceDark());

        // a bar the config hides is hidden again when the window shows it
        activity.getWebDelegate().barConfig.statusBar.visible = false;
        // Insets that report both bar types visible make the activity hide the status bar again,
        // with sticky immersive fullscreen flags.
        ViewCompat.dispatchApplyWindowInsets(decor, new WindowInsetsCompat.Builder()
                .setVisible(WindowInsetsCompat.Type.statusBars() | WindowInsetsCompat.Type.navigationBars(), true).build());
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN, decor.getSystemUiVisibility());

        // pulling the page down reloads it (the web view has taken the touch, as on a device)
        PullRefreshLayout refresh = activity.controller.refreshLayout;
        assertTrue(refresh.isEnabled());
        // 200 dp in pixels, a drag the layout must intercept and turn into a refresh on release.
        float y = 200 * activity.getResources().getDisplayMetrics().density;
        // The DOWN result is ignored; it only sets the start point, and only the MOVE must be
        // intercepted.
        refresh.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));
        assertTrue(refresh.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y, 0)));
        refresh.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
        // Releasing after the drag must reload the web view exactly once.
        assertEquals(1, shadowOf(activity.webView).getReloadInvocations());
    }
}
