/*
 * Drives the Agreement plug-in through MainActivity launches: the first-run dialog with links to
 * bundled pages, agreeing, refusing, and bridge calls from the page. plugin() fetches the instance
 * through ResultSender.loadPlugin, so the helpers see the plug-in the app uses. click() taps a
 * view in its dialog and runs the looper, so the result lands before the asserts. Agreeing stores
 * the agree preference and sets PendingAction.pluginsStarted.
 */
package com.lt.plugin.agreement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.lt.app.App;
import com.lt.app.MainActivity;
import com.lt.plugin.ResultSender;

import net.hangdeng.h5.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import flow.PendingAction;
import server.MakerServer;
import testing.Page;
import testing.RecordingWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class AgreementTest {
    MakerServer server;

    @Before
    public void setUp() {
        // a new process: no plug-in loaded or started yet
        ResultSender.plugins.clear();
        // Both are static, so without this reset a plug-in or flag left by an earlier test would
        // carry over.
        PendingAction.pluginsStarted = false;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static Agreement plugin() {
        return (Agreement) ResultSender.loadPlugin("Agreement");
    }

    static void click(int id) {
        plugin().dialog.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The page the agreement sheet shown last loaded. */
    static String sheetUrl() {
        // Reads the web view of the latest dialog, so call it right after the sheet is shown.
        return shadowOf((WebView) ShadowDialog.getLatestDialog().findViewById(R.id.web)).getLastLoadedUrl();
    }

    @Test
    public void firstRunAsksForAgreementAndAgreeingGoesOn() throws Exception {
        server = Page.server("{\"isOk\":true,\"pd\":1,\"url\":\"https://example.com/\",\"fs\":[76]}");
        MainActivity a = Page.launch();
        // With this config the dialog shows at launch, before anything has been agreed.
        assertTrue(plugin().dialog.isShowing());
        // the links of the text open the bundled pages
        Spanned text = (Spanned) ((TextView) plugin().dialog.findViewById(R.id.content)).getText();
        // Two links are expected: [0] opens the agreement page and [1] the privacy page.
        Agreement.LinkSpan[] links = text.getSpans(0, text.length(), Agreement.LinkSpan.class);
        links[0].onClick(null);
        assertEquals("file:///android_asset/agreement.html", sheetUrl());
        WebView sheet = ShadowDialog.getLatestDialog().findViewById(R.id.web);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, sheet.getSettings().getMixedContentMode());
        links[1].onClick(null);
        assertEquals("file:///android_asset/privacy.html", sheetUrl());

        click(R.id.agree);
        // Agreeing clears the dialog field, stores agree as true and starts the plug-ins, and the
        // activity stays open.
        assertNull(plugin().dialog);
        assertTrue(App.prefs().getBoolean("agree", false));
        assertTrue(PendingAction.pluginsStarted);
        assertFalse(a.isFinishing());
    }

    @Test
    public void refusingEndsTheApp() throws Exception {
        server = Page.server("{\"isOk\":true,\"pd\":1,\"url\":\"https://example.com/\",\"fs\":[76]}");
        MainActivity a = Page.launch();
        click(R.id.refuse);
        // A default of true proves that false was written, not just left unset.
        assertFalse(App.prefs().getBoolean("agree", true));
        assertTrue(a.isFinishing());
    }

    @Test
    public void pluginCallsAnswerThePage() throws Exception {
        server = Page.server("{\"isOk\":true,\"pd\":1,\"url\":\"https://example.com/\",\"fs\":[120]}");
        WebView page = Page.launch().webView;
        // This config shows no dialog at launch.
        assertNull(plugin().dialog);
        Page.call(page, "plugin", "{\"name\":\"Agreement\",\"method\":\"agreed\"}", "a");
        // agreed answers 1 while nothing has been agreed yet.
        assertEquals(1, Page.reply(page, "a").getInt("code"));
        Page.call(page, "plugin", "{\"name\":\"Agreement\",\"method\":\"onAgree\"}", "w");
        Page.call(page, "plugin", "{\"name\":\"Agreement\",\"method\":\"agreement\"}", "d");
        // onAgree has no reply until the user agrees; then both it and the agreement call answer
        // 0.
        assertTrue(Page.replies(page, "w").isEmpty());
        click(R.id.agree);
        assertEquals(0, Page.reply(page, "d").getInt("code"));
        assertEquals(0, Page.reply(page, "w").getInt("code"));
        // the page stores the choice
        Page.call(page, "plugin", "{\"name\":\"Agreement\",\"method\":\"agreed\",\"args\":{\"agreed\":true}}", "t");
        assertEquals(0, Page.reply(page, "t").getInt("code"));
        assertTrue(App.prefs().getBoolean("agree", false));
        Page.call(page, "plugin", "{\"name\":\"Agreement\",\"method\":\"userAgreement\"}", "u");
        assertEquals("file:///android_asset/agreement.html", sheetUrl());
        // a link stays in the sheet; a page that fails to load falls back to the bundled one
        WebView sheet = ShadowDialog.getLatestDialog().findViewById(R.id.web);
        // The return value is ignored; the link loads inside the sheet itself.
        shadowOf(sheet).getWebViewClient().shouldOverrideUrlLoading(sheet, "https://example.com/terms");
        assertEquals("https://example.com/terms", sheetUrl());
        // ERROR_HOST_LOOKUP (-2) on the remote page makes the sheet load the bundled agreement
        // page again.
        shadowOf(sheet).getWebViewClient().onReceivedError(sheet, -2, "", "https://example.com/terms");
        assertEquals("file:///android_asset/agreement.html", sheetUrl());
        Page.call(page, "plugin", "{\"name\":\"Agreement\",\"method\":\"userPrivacy\"}", "p");
        assertEquals("file:///android_asset/privacy.html", sheetUrl());
    }
}
