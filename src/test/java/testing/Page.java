package testing;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.webkit.WebView;

import com.lt.app.App;
import com.lt.app.MainActivity;
import com.lt.plugin.ResultSender;

import androidx.core.content.FileProvider;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

import app.webview.BaseBridgeHandler;
import server.MakerServer;

/**
 * Plays the host and the page for tests (use with @Config(shadows = RecordingWebView.class)):
 * starts the maker's server stand-in, launches MainActivity, sends bridge messages as ym-inject.js
 * does and reads the replies the app evaluates back into the page.
 */
public final class Page {
    static final Pattern REPLY = Pattern.compile("ym\\._reply\\(\"([^\"]*)\",(.*),(true|false)\\)$", Pattern.DOTALL);

    /** Runs the main looper until done (real time passes for background threads), at most ~10 s. */
    public static void await(BooleanSupplier done) {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * The server stand-in serving config, with the app's server setting pointed at it. Like a new
     * process, no plug-in is loaded and FileProvider holds no roots of an earlier test's folders.
     */
    public static MakerServer server(String config) throws Exception {
        ResultSender.plugins.clear();
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        MakerServer server = new MakerServer(App.instance.configKey);
        server.config = config;
        App.prefs().edit().putString("server_url", server.start()).commit();
        return server;
    }

    /** MainActivity as Android starts it, once its start URL has loaded. */
    public static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> activity.webView != null && Shadow.<RecordingWebView>extract(activity.webView).getLastLoadedUrl() != null);
        return activity;
    }

    /** Sends a bridge message as the page does: method, args (JSON) and a callback id. */
    public static void call(WebView webView, String method, String args, String callbackId) throws Exception {
        JSONObject message = new JSONObject().put("method", method).put("args", new JSONObject(args)).put("callbackId", callbackId);
        ((BaseBridgeHandler) Shadow.<RecordingWebView>extract(webView).getJavascriptInterface(BaseBridgeHandler.NAME)).postMessage(message.toString());
        ShadowLooper.idleMainLooper();
    }

    /** The replies to callbackId so far, each {"code":..,"msg":..} with "keep" added. */
    public static List<JSONObject> replies(WebView webView, String callbackId) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (String script : Shadow.<RecordingWebView>extract(webView).scripts) {
            Matcher m = REPLY.matcher(script);
            if (m.find() && m.group(1).equals(callbackId)) {
                out.add(new JSONObject(m.group(2)).put("keep", Boolean.parseBoolean(m.group(3))));
            }
        }
        return out;
    }

    /** Waits for the first reply to callbackId. */
    public static JSONObject reply(WebView webView, String callbackId) throws Exception {
        await(() -> {
            try {
                return !replies(webView, callbackId).isEmpty();
            } catch (Exception e) {
                return false;
            }
        });
        List<JSONObject> all = replies(webView, callbackId);
        return all.isEmpty() ? null : all.get(0);
    }

    /** A QR code of text, drawn with zxing's encoder. */
    public static Bitmap qr(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 120, 120);
        Bitmap b = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 120; x++) {
            for (int y = 0; y < 120; y++) b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
        }
        return b;
    }
}
