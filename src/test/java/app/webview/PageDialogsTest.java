/*
 * Calls the launched activity's chrome client and web view client directly, passing handlers that
 * record what the app answers into answers. Dialog buttons are then pressed, or dialogs cancelled,
 * to play the user. Permission-backed requests are checked against permissions granted to the
 * application through the shadow, or answered with onRequestPermissionsResult and
 * PluginContext.lastRequestCode.
 */
package app.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.lt.app.MainActivity;
import com.lt.plugin.PluginContext;

import java.util.ArrayList;
import java.util.List;

import net.hangdeng.h5.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import server.MakerServer;
import testing.Page;
import testing.RecordingWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class PageDialogsTest {
    MakerServer server;
    MainActivity activity;
    WebChromeClient chrome;
    WebViewClient client;
    /** What the app answered the web view, in order. */
    final List<String> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = Page.server("{\"isOk\":true,\"url\":\"https://example.com/\"}");
        activity = Page.launch();
        chrome = shadowOf(activity.webView).getWebChromeClient();
        client = shadowOf(activity.webView).getWebViewClient();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The app's dialogs can be framework or AppCompat AlertDialogs, which have separate getButton
     * methods. Idling afterwards runs the click's handler before the caller checks answers.
     */
    static void click(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof android.app.AlertDialog) ((android.app.AlertDialog) dialog).getButton(which).performClick();
        else ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void jsConfirmAsksTheUser() {
        // Kept in a variable because its cancellation shows only through the shadow's wasCancelled
        // flag, leaving no entry in answers.
        JsResult no = new JsResult(r -> answers.add("no"));
        chrome.onJsConfirm(activity.webView, "https://example.com/", "Leave?", new JsResult(r -> answers.add("ok")));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Leave?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        click(DialogInterface.BUTTON_POSITIVE);
        chrome.onJsConfirm(activity.webView, "https://example.com/", "Leave?", no);
        click(DialogInterface.BUTTON_NEGATIVE);
        chrome.onJsConfirm(activity.webView, "https://example.com/", "Leave?", new JsResult(r -> answers.add("enter")));
        // The Enter key confirms the dialog as the positive button does, recording enter.
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(List.of("ok", "enter"), answers);
        assertTrue(shadowOf(no).wasCancelled());
    }

    @Test
    public void httpAuthAndSslErrorsAskTheUser() {
        HttpAuthHandler auth = new HttpAuthHandler() {
            public void proceed(String user, String password) { answers.add(user + ":" + password); }
            public void cancel() { answers.add("cancel"); }
        };
        // The same handler serves all three prompts, so answers shows each outcome in call order.
        client.onReceivedHttpAuthRequest(activity.webView, auth, "example.com", "realm");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.value1)).setText("ann");
        ((EditText) dialog.findViewById(R.id.value2)).setText("pw");
        // value1 and value2 hold the user and password, so proceeding records ann:pw.
        click(DialogInterface.BUTTON_POSITIVE);
        client.onReceivedHttpAuthRequest(activity.webView, auth, "example.com", "realm");
        click(DialogInterface.BUTTON_NEGATIVE);
        client.onReceivedHttpAuthRequest(activity.webView, auth, "example.com", "realm");
        // Dismissing the dialog without a button cancels the request too, giving the second
        // cancel.
        ShadowDialog.getLatestDialog().cancel();
        SslErrorHandler ssl = new SslErrorHandler() {
            public void proceed() { answers.add("proceed"); }
            public void cancel() { answers.add("ssl cancel"); }
        };
        client.onReceivedSslError(activity.webView, ssl, null);
        // Even with a null SslError, the message names example.com.
        assertEquals("The certificate of example.com is not trusted. Continue?",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        click(DialogInterface.BUTTON_NEGATIVE);
        client.onReceivedSslError(activity.webView, ssl, null);
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("ann:pw", "cancel", "cancel", "proceed", "ssl cancel"), answers);
    }

    @Test
    public void locationAndCaptureFollowTheAppsPermissions() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // With both location permissions already granted, the origin is allowed at once.
        chrome.onGeolocationPermissionsShowPrompt("https://example.com", (origin, allow, retain) -> answers.add(origin + " " + allow));
        String[] camera = {PermissionRequest.RESOURCE_VIDEO_CAPTURE};
        // var keeps the anonymous class type, so the test can later swap resources on the same
        // request.
        var request = new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse("https://example.com"); }
            public String[] getResources() { return resources; }
            public void grant(String[] r) { answers.add("grant " + r[0]); }
            public void deny() { answers.add("deny"); }
            String[] resources = camera;
        };
        // Video capture needs the camera permission, so the app requests it first. The refusal
        // answered next makes the app deny the page.
        chrome.onPermissionRequest(request);
        // the user refuses the camera
        activity.onRequestPermissionsResult(PluginContext.lastRequestCode, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // With the camera granted, the same request is granted with the resource it asked for.
        chrome.onPermissionRequest(request);
        request.resources = new String[]{PermissionRequest.RESOURCE_MIDI_SYSEX};
        // MIDI sysex is denied even though the camera is granted.
        chrome.onPermissionRequest(request);
        assertEquals(List.of("https://example.com true", "deny", "grant " + camera[0], "deny"), answers);
    }
}
