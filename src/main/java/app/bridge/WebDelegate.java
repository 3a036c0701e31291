package app.bridge;

import android.view.View;
import android.view.WindowManager;

import androidx.core.view.ViewCompat;

import com.lt.app.App;
import com.lt.app.ForceDarkActivity;

import app.webview.CallbackAdapter;
import model.AppConfig;
import web.BitmapLoader;

/**
 * Per-activity state of the web page: the config it follows, which system bars it hides, and the
 * bridge its JS messages are run on.
 */
public final class WebDelegate {
    public final ForceDarkActivity activity;
    public AppConfig config;
    public final BarConfig barConfig = new BarConfig();
    public FileChooser chooser;

    public WebDelegate(ForceDarkActivity activity) {
        this.activity = activity;
        this.config = App.getConfig() != null ? App.getConfig() : new AppConfig();
        // A bar barConfig hides is hidden again whenever the window shows it (CallbackAdapter type 0)
        ViewCompat.setOnApplyWindowInsetsListener(activity.getWindow().getDecorView(), new CallbackAdapter(0, this));
    }

    public void hideStatusBar() {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        applyBars();
    }

    public void hideNavigationBar() {
        applyBars();
    }

    /** Sets the bars barConfig hides hidden on the window. */
    public void applyBars() {
        View decor = activity.getWindow().getDecorView();
        int flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        if (!barConfig.statusBar.visible) {
            flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (!barConfig.navigationBar.visible) {
            flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        decor.setSystemUiVisibility(flags);
    }

    /** A page message runs on the bridge of this activity's web view (FileChooser.handleMessage). */
    public void handleJsMessage(String message) {
        if (chooser == null) {
            chooser = new FileChooser((BitmapLoader) activity.getWebView());
        }
        chooser.handleMessage(message);
    }

    public static final class BarConfig {
        public final Bar statusBar = new Bar();
        public final Bar navigationBar = new Bar();
    }

    public static final class Bar {
        public boolean visible = true;
    }
}
