/*
 * Tests the app update path. An update is offered either by the app config or by the page's update
 * bridge call, and the tests cover the APK download with its progress dialog, the install intent
 * through the FileProvider, the settings detour when installs are blocked, and the failure toast
 * on cancel. A local HttpServer serves a 5000-byte APK and records the User-Agent. update() gives
 * the config server a newer latestVersion, launches MainActivity and accepts the update alert.
 * Dialogs are found among the shown dialogs either by their message text or by their class.
 */
package webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;


import com.lt.app.App;
import com.lt.app.MainActivity;
import com.lt.plugin.HttpRequest;
import com.lt.plugin.Tools;
import com.sun.net.httpserver.HttpServer;

import dialog.ProgressDialog;

import net.hangdeng.h5.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

import app.bridge.ApkUpdater;
import server.MakerServer;
import testing.Page;
import testing.RecordingWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class UpdateCheckerTest {
    static final byte[] APK = new byte[5000];
    MakerServer server;
    HttpServer host;
    String agent;

    @After
    public void tearDown() {
        server.stop();
        host.stop(0);
    }

    /** Where the APK is downloaded from; /slow answers after 5 s. */
    String apkHost() throws Exception {
        host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host.createContext("/", ex -> {
            // Kept so the test can check the User-Agent the download sent.
            agent = ex.getRequestHeaders().getFirst("User-Agent");
            if (ex.getRequestURI().getPath().equals("/slow")) {
                try {
                    // Holds the answer long enough for the test to cancel while the download is
                    // still waiting.
                    Thread.sleep(5000);
                } catch (InterruptedException ignored) {
                }
            }
            ex.sendResponseHeaders(200, APK.length);
            ex.getResponseBody().write(APK);
            ex.close();
        });
        host.start();
        return "http://127.0.0.1:" + host.getAddress().getPort() + "/";
    }

    /**
     * Matches only a dialog that is still showing and whose standard message equals the string
     * resource, so a dismissed alert counts as absent.
     */
    static Dialog alert(int message) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView t = d.findViewById(android.R.id.message);
            if (d.isShowing() && t != null && App.instance.getString(message).contentEquals(t.getText())) return d;
        }
        return null;
    }

    static ProgressDialog progress() {
        return (ProgressDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).findFirst().orElse(null);
    }

    /** Launches with a newer version on the server and accepts the offer. */
    MainActivity update(String apkUrl) throws Exception {
        server = Page.server("{\"isOk\":true,\"pd\":1,\"url\":\"https://example.com/\"}");
        server.apkUrl = apkUrl;
        // One above the app's configVersion, so the config answer counts as newer.
        server.latestVersion = App.instance.configVersion + 1;
        MainActivity a = Page.launch();
        // Moves the main looper's clock on by two seconds before polling for the alert.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Page.await(() -> alert(R.string.newUpdateAvailable) != null);
        // button1 is the positive button; clicking it accepts the offer.
        alert(R.string.newUpdateAvailable).findViewById(android.R.id.button1).performClick();
        return a;
    }

    static void assertInstalls(Intent install) {
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is saved as lt.ver.apk in the external Download folder and shared through the
        // app's FileProvider.
        assertEquals("content://net.hangdeng.h5.fileprovider/external_files/Download/lt.ver.apk", install.getDataString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void offeredUpdateIsDownloadedAndInstalled() throws Exception {
        MainActivity a = update(apkHost() + "app.apk");
        Page.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertInstalls(shadowOf(a).getNextStartedActivity());
        assertEquals(5000, Tools.getDownloadFile(a, "lt.ver.apk").length());
        assertTrue(agent.contains("Mobile Safari"));
        assertTrue(server.requests.contains("/gate/ver/"));
        // progress in KiB
        assertEquals(4, progress().progressBar.getMax());
        // 5000 bytes count as 4 whole KiB, and progress equals the maximum, so the download
        // reached its end before the dialog closed.
        assertEquals(4, progress().progressBar.getProgress());
        assertFalse(progress().isShowing());
    }

    @Test
    public void apkOfferedByThePageIsDownloadedAndInstalled() throws Exception {
        server = Page.server("{\"isOk\":true,\"pd\":1,\"url\":\"https://example.com/\"}");
        MainActivity a = Page.launch();
        Page.call(a.webView, "update", "{\"url\":\"ftp://h/app.apk\"}", "cb0");
        // A URL that is not http is refused at once with code 99, and no alert appears.
        assertEquals("{\"code\":99,\"msg\":\"url should start with http:\\/\\/ or https:\\/\\/\",\"keep\":false}", Page.reply(a.webView, "cb0").toString());
        assertNull(alert(R.string.newUpdateAvailable));
        Page.call(a.webView, "update", "{\"url\":\"" + apkHost() + "app.apk\"}", "cb1");
        // A valid URL is answered with 0 even before the user accepts the alert.
        assertEquals(0, Page.reply(a.webView, "cb1").getInt("code"));
        alert(R.string.newUpdateAvailable).findViewById(android.R.id.button1).performClick();
        Page.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertInstalls(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void withoutInstallPermissionSettingsAreOfferedThenInstallIsRetried() throws Exception {
        shadowOf(App.instance).checkActivities(true); // nothing installs yet
        MainActivity a = update(apkHost() + "app.apk");
        Page.await(() -> alert(R.string.perm_no_unknow) != null);
        // Switched off again, so the retried install intent is recorded instead of failing.
        shadowOf(App.instance).checkActivities(false);
        alert(R.string.perm_no_unknow).findViewById(android.R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult settings = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        // Request code 1 is how the app links the settings result back to the install retry.
        assertEquals(1, settings.requestCode);
        // A RESULT_OK from settings makes the app start the install intent again.
        shadowOf(a).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertInstalls(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void cancelledDownloadShowsFailureUnlessSilent() throws Exception {
        MainActivity a = update(apkHost() + "slow");
        Page.await(() -> progress() != null);
        // The negative button cancels the download while /slow is still holding its answer.
        progress().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Page.await(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(a.getString(R.string.down_file_fail), ShadowToast.getTextOfLatestToast());

        // Called with null, the failed download of a missing file adds no toast and starts
        // nothing.
        new ApkUpdater(a, server.url() + "missing.apk").downloadApk(null);
        // Waits until the shared HTTP client has no running calls, meaning the download attempt
        // has ended.
        Page.await(() -> HttpRequest.CLIENT.dispatcher().runningCallsCount() == 0);
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(shadowOf(a).peekNextStartedActivity());
    }
}
