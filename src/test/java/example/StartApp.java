/*
 * Runs the whole app once, from config to first screen, and reports what it shows instead of
 * asserting. The config comes from the system property "config", or a default with pd 0. It is
 * served by a local MakerServer whose address is saved as server_url before MainActivity starts.
 * Two polling loops then wait, first for the web view's first load and then for the splash
 * fragment to leave. Afterwards the test prints the requests, URL, dialogs and toasts, and paints
 * the window and each showing dialog into one PNG.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.lt.app.App;
import com.lt.app.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.MakerServer;

/**
 * The start example (README): does the host's part only. It starts the maker's server stand-in
 * on 127.0.0.1 with an app config, points the app's server setting at it, launches MainActivity
 * as Android would, then prints what the screen shows and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        MakerServer server = new MakerServer(App.instance.configKey);
        server.config = System.getProperty("config", "{\"isOk\":true,\"url\":\"https://example.com/\",\"pd\":0}");
        // commit writes synchronously, so server_url is in place before the activity is built and
        // reads it.
        App.prefs().edit().putString("server_url", server.start()).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Up to 200 rounds of 25 ms, about five seconds; each round runs queued main-thread work
        // so the config answer can be handled.
        for (int i = 0; i < 200 && shadowOf(activity.webView).getLastLoadedUrl() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        // the splash counts down its seconds, then shows the page
        for (int i = 0; i < 60 && activity.getSupportFragmentManager().findFragmentByTag("splash") != null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        ShadowLooper.idleMainLooper();

        System.out.println("server:   " + server.url() + " requests " + server.requests);
        System.out.println("activity: " + activity.getClass().getName());
        System.out.println("web view: " + shadowOf(activity.webView).getLastLoadedUrl());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            // A dialog with a standard message prints its text. One holding the app's container
            // view is reported as the splash, and any other dialog prints itself.
            Object shows = message != null ? message.getText() : dialog.getWindow().getDecorView().findViewById(net.hangdeng.h5.R.id.container) != null ? "splash" : dialog;
            System.out.println("dialog:   " + shows + (dialog.isShowing() ? "" : " (closed)"));
        }
        for (android.widget.Toast toast : shadowOf(activity.getApplication()).getShownToasts()) {
            System.out.println("toast:    " + ShadowToast.getTextOfLatestToast());
        }

        View root = activity.getWindow().getDecorView();
        // At least 1×1, so createBitmap works even if the window has no size yet.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) continue;
            View dialogView = dialog.getWindow().getDecorView();
            Canvas canvas = new Canvas(bitmap);
            // Each showing dialog has its own window, so it is painted separately, centred over
            // the activity's window.
            canvas.translate((root.getWidth() - dialogView.getWidth()) / 2f, (root.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen:   " + png.getAbsolutePath());
        server.stop();
    }
}
