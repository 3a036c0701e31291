/*
 * Runs the splash and guide screens against a maker server config. The splash fragment is found by
 * its splash tag, and background plays the system's part of stopping and resuming the activity
 * with a chosen time away. The countdown test checks layout values, the automatic end, the return
 * after re_ad seconds in the background, the skip tap and the state events sent to the page. The
 * guide tests cover a two-image guide shown inside the splash and a one-image guide that starts at
 * once.
 */
package app.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.lt.app.App;
import com.lt.app.MainActivity;
import com.lt.app.views.ImageViewEx;

import net.hangdeng.h5.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.stream.Collectors;

import server.MakerServer;
import testing.Page;
import testing.RecordingWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class SplashTest {
    MakerServer server;

    @After
    public void tearDown() {
        // Null when a test only applies a config without starting a server.
        if (server != null) server.stop();
    }

    static SplashFragment splash(MainActivity a) {
        return (SplashFragment) a.getSupportFragmentManager().findFragmentByTag("splash");
    }

    /** The system's part: the app's UI went to the background, then the page comes back. */
    static void background(ActivityController<MainActivity> c, long millis) throws Exception {
        c.pause().stop();
        // The trim call marks the UI as hidden; the sleep is the time spent away.
        App.instance.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        Thread.sleep(millis);
        c.restart().start().resume();
        // Runs the posted main-thread work so a returning splash is in place before the
        // assertions.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void countdownEndsSplashWhichReturnsAfterReAdSeconds() throws Exception {
        server = Page.server("{\"isOk\":true,\"pd\":1,\"url\":\"https://example.com/\",\"fs\":[31],\"sp_skip\":{\"sec\":1,\"re_ad\":1}}");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        Page.await(() -> splash(a) != null && splash(a).getView() != null);
        ImageViewEx bottom = splash(a).getView().findViewById(com.mobile.auth.R.id.bottom);
        assertEquals(1, bottom.cropAlign);
        // For this config both crop settings of the bottom image come out as 1.
        assertEquals(1, bottom.cropType);
        ViewGroup root = splash(a).getView().findViewById(com.mobile.auth.R.id.container); // the config's seconds on the skip button
        assertEquals(a.getString(R.string.splash_skip, 1), ((android.widget.TextView) root.getChildAt(root.getChildCount() - 1)).getText().toString());
        // sec 1 lets the countdown end the splash without a tap.
        Page.await(() -> splash(a) == null);
        assertNull(splash(a));

        background(c, 0);
        // Back at once, under re_ad's one second, so no splash appears.
        assertNull(splash(a));
        // 1100 ms is over re_ad's 1 second, so the splash is shown again.
        background(c, 1100);
        assertNotNull(splash(a));
        // a tap on the skip button ends it at once
        ViewGroup box = splash(a).getView().findViewById(com.mobile.auth.R.id.container);
        box.getChildAt(box.getChildCount() - 1).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(splash(a));

        // the page gets each state change as a window event
        assertEquals("[true, false, true, false]", org.robolectric.shadow.api.Shadow.<RecordingWebView>extract(a.webView).scripts.stream()
                .filter(js -> js.contains("'ym_app_state_changed'"))
                .map(js -> js.replaceAll(".*ym_app_enter_bg:(\\w+).*", "$1")).collect(Collectors.toList()).toString());
    }

    @Test
    public void guideFollowsSplashOnceWithStartButtonOnLastPage() throws Exception {
        server = Page.server("{\"isOk\":true,\"pd\":1,\"url\":\"https://example.com/\",\"sp_skip\":{\"sec\":1},"
                + "\"guide\":{\"verCode\":3,\"imgs\":[\"http://127.0.0.1:1/g1.png\",\"http://127.0.0.1:1/g2.png\"]}}");
        MainActivity a = Page.launch();
        // Waits until the guide has been added as a child fragment of the splash.
        Page.await(() -> splash(a) != null && splash(a).getChildFragmentManager().getFragments().size() > 0);
        ViewPager pager = splash(a).getView().findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        // The guide's verCode is stored as soon as the guide is shown.
        assertEquals(3, App.prefs().getInt("k_guide_ver", 0));
        pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        java.util.List<View> pages = ((GuidePagerAdapter) pager.getAdapter()).views;
        View last = pages.get(1).findViewById(R.id.btnStart);
        // Only the last page shows the start button, and it is animated.
        assertEquals(View.GONE, pages.get(0).findViewById(R.id.btnStart).getVisibility());
        assertEquals(View.VISIBLE, last.getVisibility());
        assertNotNull(last.getAnimation());
        last.performClick();
        ShadowLooper.idleMainLooper();
        // The start button ends the splash.
        assertNull(splash(a));
    }

    @Test
    public void guideWithOneImageGoesStraightOn() {
        // The config is applied directly, without a server.
        App.instance.applyConfig("{\"guide\":{\"verCode\":3,\"imgs\":[\"http://127.0.0.1:1/g1.png\"]}}", null, true);
        boolean[] started = {false};
        GuideFragment guide = new GuideFragment();
        guide.startClickListener = v -> started[0] = true;
        Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager().beginTransaction().add(guide, "guide").commitNow();
        // With one image the start listener runs during commitNow, without any tap.
        assertTrue(started[0]);
        // In this case the guide version is not recorded.
        assertEquals(0, App.prefs().getInt("k_guide_ver", 0));
    }
}
