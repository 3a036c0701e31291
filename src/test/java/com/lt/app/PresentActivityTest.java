/*
 * Checks that PresentActivity builds its page from the JSON model the web page passes to the
 * present bridge call. present() makes that call on the main web view, takes the intent
 * MainActivity started for a result and builds a fresh PresentActivity from it. The single test
 * runs a full model first, then three short models for the title, home button and status bar
 * options.
 */
package com.lt.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import net.hangdeng.h5.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.MakerServer;
import testing.Page;
import testing.RecordingWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class PresentActivityTest {
    MakerServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /** The page asks the app to present model; returns the page as Android starts it. */
    PresentActivity present(MainActivity main, String model) throws Exception {
        // The last argument is the callback id that a reply would carry.
        Page.call(main.webView, "present", model, "p");
        // This throws a null pointer if the call started no activity for result.
        return Robolectric.buildActivity(PresentActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
    }

    @Test
    public void presentPageFollowsItsModel() throws Exception {
        server = Page.server("{\"isOk\":true,\"url\":\"https://example.com/\"}");
        MainActivity main = Page.launch();
        PresentActivity page = present(main, "{\"url\":\"https://example.com/p\",\"navigationBar\":{\"backgroundColor\":\"#ff0000\","
                + "\"lightFontColor\":true},\"page\":{\"enablePullRefresh\":true}}");
        assertEquals("https://example.com/p", shadowOf(page.webHelper.webView).getLastLoadedUrl());
        // The model's #ff0000 becomes Color.RED as the bar background.
        assertEquals(Color.RED, ((ColorDrawable) page.findViewById(R.id.present_navigation_bar).getBackground()).getColor());
        TextView title = page.findViewById(R.id.mp_title);
        // lightFontColor true gives white title text and the light close icon.
        assertEquals(Color.WHITE, title.getCurrentTextColor());
        assertEquals(R.drawable.ic_mp_close_light, shadowOf(((ImageView) page.findViewById(R.id.mp_close)).getDrawable()).getCreatedFromResId());
        assertTrue(page.webHelper.refreshLayout.isEnabled());
        // Without a fixed title, the title from onReceivedTitle is shown in the bar.
        shadowOf(page.webHelper.webView).getWebChromeClient().onReceivedTitle(page.webHelper.webView, "Page title");
        assertEquals("Page title", title.getText().toString());
        page.webHelper.webView.loadUrl("https://example.com/q");
        // Home loads the model's url again, not the page visited last (q).
        page.findViewById(R.id.mp_home).performClick();
        assertEquals("https://example.com/p", shadowOf(page.webHelper.webView).getLastLoadedUrl());
        page.findViewById(R.id.mp_close).performClick();
        assertTrue(page.isFinishing());
        assertEquals(R.anim.slide_down, shadowOf(page).getPendingTransitionExitAnimationResourceId());

        // a fixed title, a hidden home button, a translucent or a hidden status bar
        page = present(main, "{\"url\":\"https://example.com/p\",\"navigationBar\":{\"title\":\"Fixed\",\"hiddenHomeButton\":true}}");
        shadowOf(page.webHelper.webView).getWebChromeClient().onReceivedTitle(page.webHelper.webView, "Page title");
        assertEquals("Fixed", ((TextView) page.findViewById(R.id.mp_title)).getText().toString());
        // hiddenHomeButton hides the whole left action area.
        assertEquals(View.GONE, page.findViewById(R.id.mp_action_left).getVisibility());
        page = present(main, "{\"url\":\"https://example.com/p\",\"statusBar\":{\"translucent\":true}}");
        // A translucent status bar drops the navigation bar view and pushes the right action down
        // by the status bar height.
        assertNull(page.findViewById(R.id.present_navigation_bar));
        assertTrue((page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0);
        int bar = page.getResources().getDimensionPixelSize(page.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        assertEquals(bar, ((ViewGroup.MarginLayoutParams) page.findViewById(R.id.mp_action_right).getLayoutParams()).topMargin);
        page = present(main, "{\"url\":\"https://example.com/p\",\"statusBar\":{\"hidden\":true,\"translucent\":true}}");
        assertTrue((page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // With the bar also hidden, the top margin is 8 dp instead, for example 16 px at density
        // 2, compared within 0.5 px.
        assertEquals(8 * page.getResources().getDisplayMetrics().density,
                ((ViewGroup.MarginLayoutParams) page.findViewById(R.id.mp_action_right).getLayoutParams()).topMargin, 0.5);
    }
}
