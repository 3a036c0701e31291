/*
 * Simulates the page's file input by calling the chrome client's onShowFileChooser through choose,
 * and each test reads the picker the app starts for a result. types reports that picker's MIME
 * types and whether it offers the camera. Results fed back with receiveResult land in chosen as
 * the Uri arrays the page would get. Permission answers go through onRequestPermissionsResult with
 * PluginContext.lastRequestCode, matching the request the app has just made.
 */
package app.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;


import com.lt.app.MainActivity;
import com.lt.plugin.PluginContext;
import com.lt.plugin.WebViewContainer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import server.MakerServer;
import testing.Page;
import testing.RecordingWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class FileChooserTest {
    MakerServer server;
    MainActivity activity;
    /**
     * Holds one entry per callback call, in order; a null entry means the page got no files.
     */
    final List<Uri[]> chosen = new ArrayList<>();

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    /** The page's file input: the web view asks the chrome client; returns the picker the app starts. */
    ShadowActivity.IntentForResult choose(String... accept) {
        WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
        chrome.onShowFileChooser(activity.webView, chosen::add, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return accept; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            // createIntent uses only the first accept type, so choose needs at least one.
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType(accept[0]); }
        });
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** The picker's MIME types, with "+camera" when it offers the camera. */
    static String types(ShadowActivity.IntentForResult picker) {
        Intent pick = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        String[] types = pick.getStringArrayExtra(Intent.EXTRA_MIME_TYPES);
        // Several types travel as EXTRA_MIME_TYPES on the wrapped intent and a single one as its
        // type. The camera shows up as initial intents on the chooser.
        return (types != null ? String.join(",", types) : pick.getType())
                + (picker.intent.hasExtra(Intent.EXTRA_INITIAL_INTENTS) ? "+camera" : "");
    }

    @Test
    public void pickedFilesReachThePage() throws Exception {
        server = Page.server("{\"isOk\":true,\"url\":\"https://example.com/\",\"fs\":[18],\"ex\":[2]}");
        activity = Page.launch();
        // The app asks for permissions before starting the picker, so the picker is read after the
        // permission answer rather than from this call.
        choose("image/*");
        // the user lets the app read media and use the camera
        activity.onRequestPermissionsResult(PluginContext.lastRequestCode, new String[]{Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("image/*+camera", types(picker));
        Uri photo = Uri.parse("content://media/external/images/1");
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(photo));
        assertArrayEquals(new Uri[]{photo}, chosen.get(0));
        // feature 18: the accept types decide the picker; audio is excluded by the config
        assertEquals("video/*+camera", types(choose("video/*")));
        assertEquals("image/*,video/*+camera", types(choose(".png", "video/mp4")));
        assertEquals("image/*+camera", types(choose("audio/*", "image/png")));
        // A cancelled picker still answers the page, with null as the second entry.
        shadowOf(activity).receiveResult(choose("image/*").intent, Activity.RESULT_CANCELED, null);
        assertNull(chosen.get(1));
    }

    @Test
    public void withoutFeature18OrOwnerTheTypesStayTheInputs() throws Exception {
        server = Page.server("{\"isOk\":true,\"url\":\"https://example.com/\",\"ds\":[19]}");
        activity = Page.launch();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        // Without feature 18 only the first accept type is passed on, and no camera is offered.
        assertEquals("video/*", types(choose("video/*", "image/*")));
        // This WebController's container has no owner, so launchFileChooser answers null at once
        // and starts nothing.
        WebController orphan = new WebController(new WebViewContainer(null, new FrameLayout(activity)));
        new FileChooser(orphan, null, null, null).launchFileChooser(chosen::add, null, new String[]{"image/*"});
        assertEquals(1, chosen.size());
        assertNull(chosen.get(0));
    }
}
