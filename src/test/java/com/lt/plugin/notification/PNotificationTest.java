/*
 * Checks the Notification plugin's local notifications, alarms and badge under Robolectric,
 * through the NotificationManager and AlarmManager shadows that open() stores after launching the
 * page. open(granted) decides whether POST_NOTIFICATIONS is held from the start. When it is
 * withheld, notify or requestAuth asks for it, and the reply comes only after
 * onRequestPermissionsResult. call() returns "code:msg", or null when Page.reply gives nothing.
 */
package com.lt.plugin.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.lt.app.MainActivity;
import com.lt.plugin.PluginContext;

import net.hangdeng.h5.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import app.notify.NotificationScheduler;
import server.MakerServer;
import testing.Page;
import testing.RecordingWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class PNotificationTest {
    static final String[] PERMISSION = {Manifest.permission.POST_NOTIFICATIONS};
    MakerServer server;
    MainActivity page;
    NotificationManager nm;
    AlarmManager am;
    int seq;

    @After
    public void tearDown() {
        server.stop();
    }

    void open(boolean granted) throws Exception {
        server = Page.server("{\"isOk\":true,\"url\":\"https://example.com/\",\"fs\":[120]}");
        page = Page.launch();
        nm = page.getSystemService(NotificationManager.class);
        am = page.getSystemService(AlarmManager.class);
        if (granted) shadowOf(page.getApplication()).grantPermissions(PERMISSION);
    }

    String call(String method, String args) throws Exception {
        String id = "n" + ++seq;
        Page.call(page.webView, "plugin", "{\"name\":\"Notification\",\"method\":\"" + method + "\",\"args\":" + args + "}", id);
        JSONObject r = Page.reply(page.webView, id);
        // Null when no reply is found, instead of failing on getInt.
        return r == null ? null : r.getInt("code") + ":" + r.optString("msg");
    }

    @Test
    public void notifyPostsAtOnceOrWhenTheAlarmFires() throws Exception {
        open(false);
        Page.call(page.webView, "plugin", "{\"name\":\"Notification\",\"method\":\"notify\",\"args\":{\"title\":\"T\",\"content\":\"C\",\"url\":\"https://example.com/n\"}}", "a");
        assertEquals(PERMISSION[0], shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(page.getApplication()).grantPermissions(PERMISSION);
        page.onRequestPermissionsResult(PluginContext.lastRequestCode, PERMISSION, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(0, Page.reply(page.webView, "a").getInt("code"));
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("T", n.extras.getString(Notification.EXTRA_TITLE));
        // An immediate notification uses the channel named by pn_notify_local, and clicking it
        // views the url.
        assertEquals(page.getString(R.string.pn_notify_local), nm.getNotificationChannel(n.getChannelId()).getName());
        Intent click = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW + " https://example.com/n", click.getAction() + " " + click.getData());

        assertEquals("0:", call("notify", "{\"title\":\"L\",\"content\":\"C\",\"url\":\"https://example.com/l\",\"openUrlInApp\":true,\"interval\":30}"));
        // With an interval nothing is posted now, so the count stays at the earlier notification.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        // Sending the scheduled PendingIntent and running the looper posts notification L, and
        // openUrlInApp points its click at MainActivity with the url as data.
        shadowOf(am).getNextScheduledAlarm().operation.send();
        ShadowLooper.idleMainLooper();
        n = shadowOf(nm).getAllNotifications().stream().filter(x -> "L".equals(x.extras.getString(Notification.EXTRA_TITLE))).findAny().get();
        click = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName() + " https://example.com/l", click.getComponent().getClassName() + " " + click.getData());
    }

    @Test
    public void notifyAnswersEachRefusal() throws Exception {
        open(true);
        // Title is checked before content, and both are checked before whether notifications are
        // enabled.
        assertEquals("1:missing param title", call("notify", "{\"content\":\"C\"}"));
        assertEquals("1:missing param content", call("notify", "{\"title\":\"T\"}"));
        shadowOf(nm).setNotificationsEnabled(false);
        assertEquals("1:notification not enabled", call("notify", "{\"title\":\"T\",\"content\":\"C\"}"));
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void cancelAllCancelsEveryScheduledAlarm() throws Exception {
        open(true);
        call("notify", "{\"title\":\"A\",\"content\":\"C\",\"interval\":60}");
        call("notify", "{\"title\":\"B\",\"content\":\"C\",\"interval\":90}");
        // Each interval notification gets its own alarm, so two calls leave two alarms.
        assertEquals(2, shadowOf(am).getScheduledAlarms().size());
        Page.call(page.webView, "plugin", "{\"name\":\"Notification\",\"method\":\"cancelAll\",\"args\":{}}", "x");
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
        // cancelAll clears both the alarms and the scheduler's record of their request codes.
        assertTrue(NotificationScheduler.scheduledRequestCodes.isEmpty());
    }

    @Test
    public void requestAuthAsksWhenOffAndTheMakersBadgeIsANotification() throws Exception {
        open(false);
        // With notifications enabled, requestAuth answers true at once, even though open(false)
        // granted nothing.
        assertEquals("0:true", call("requestAuth", "{}"));
        shadowOf(nm).setNotificationsEnabled(false);
        Page.call(page.webView, "plugin", "{\"name\":\"Notification\",\"method\":\"requestAuth\",\"args\":{}}", "r");
        // Once notifications are off, it asks for the permission, and a denial answers false.
        page.onRequestPermissionsResult(PluginContext.lastRequestCode, PERMISSION, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("false", Page.reply(page.webView, "r").getString("msg"));
        assertEquals("0:0", call("getBadge", "{}"));
        // For this maker, setBadge shows the count as notification text built from pn_notify with
        // 4.
        ShadowBuild.setManufacturer("Xiaomi");
        Page.call(page.webView, "plugin", "{\"name\":\"Notification\",\"method\":\"setBadge\",\"args\":{\"badge\":4}}", "b");
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(page.getString(R.string.pn_notify, 4), n.extras.getString(Notification.EXTRA_TEXT));
    }
}
