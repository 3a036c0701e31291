package com.lt.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import net.hangdeng.h5.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import server.MakerServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    MakerServer server;

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        ShadowLooper.idleMainLooper();
    }

    static String message(Dialog dialog) {
        TextView text = dialog.findViewById(android.R.id.message);
        return text.getText().toString();
    }

    @Test
    public void loadsConfiguredStartUrlAndShowsTrialNotice() throws Exception {
        server = new MakerServer(App.instance.configKey);
        server.config = "{\"isOk\":true,\"url\":\"https://example.com/start\"}";
        App.prefs().edit().putString("server_url", server.start()).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        await(() -> shadowOf(activity.webView).getLastLoadedUrl() != null);

        assertEquals("https://example.com/start", shadowOf(activity.webView).getLastLoadedUrl());
        assertTrue(server.requests.contains("/gate/config/"));
        Dialog trial = ShadowDialog.getShownDialogs().get(0);
        assertEquals(activity.getString(R.string.trail), message(trial));
    }

    @Test
    public void emptyServerSettingShowsNetworkError() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // the alert comes before the trial notice, which MainActivity shows after super.onCreate
        Dialog alert = ShadowDialog.getShownDialogs().get(0);
        assertEquals(activity.getString(R.string.network_error), message(alert));
    }
}
