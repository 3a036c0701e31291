/*
 * Continuation callback whose branch is chosen by id. Id 0 takes a measured video size and shows a
 * FullScreenDialog for the custom view. Id 1 closes a loading popup on the UI thread and forwards
 * a text result, never null, to another callback of this class. Any other id hands the string to
 * the file-chooser bridge together with the request's needResult flag.
 */
package app.webview;

import android.app.Activity;
import android.util.Size;
import android.view.View;
import android.webkit.WebChromeClient;

import com.lt.plugin.ValueCallback2;

import app.startup.FullScreenDialog;
import app.bridge.FileChooser.Bridge;

public final class FullscreenSizeCallback implements ValueCallback2 {
    public final int id;
    public final Object first;
    public final Object second;
    public final Object third;

    public FullscreenSizeCallback(Object first, Object second, Object third, int id) {
        this.id = id;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void onValue(Object value) {
        switch (this.id) {
            case 0:
                FullscreenChromeClient fullscreenChromeClient = (FullscreenChromeClient) this.first;
                View view = (View) this.second;
                WebChromeClient.CustomViewCallback customViewCallback = (WebChromeClient.CustomViewCallback) this.third;
                // ValueResultCallback gives 0x0 when the page had no fullscreen video, which
                // compares as landscape; 1080x1920 would be portrait.
                Size size = (Size) value;
                // Portrait video when it is taller than wide
                boolean portrait = size.getHeight() > size.getWidth();
                WebController webController = fullscreenChromeClient.owner;
                androidx.fragment.app.FragmentActivity fragmentActivity = webController.container.owner;
                // Without an activity no dialog is shown and the callback is not kept, so a later
                // hide finds nothing to clean up.
                if (fragmentActivity != null) {
                    FullScreenDialog fullScreenDialog = new FullScreenDialog();
                    webController.fullscreenDialog = fullScreenDialog;
                    fullScreenDialog.portrait = portrait;
                    fullScreenDialog.showFullscreen(fragmentActivity.getSupportFragmentManager(), view);
                    // Stored only after showing, so onHideCustomView can signal this callback when
                    // fullscreen ends.
                    fullscreenChromeClient.customViewCallback = customViewCallback;
                    return;
                }
                return;
            case 1:
                Activity activity = (Activity) this.first;
                app.bridge.LoadingPopup popup = (app.bridge.LoadingPopup) this.second;
                FullscreenSizeCallback nextCallback = (FullscreenSizeCallback) this.third;
                String text = (String) value;
                activity.runOnUiThread(new com.lt.app.TaskRunnable(0, popup));
                // The text is replaced with an empty string when null, so the next callback never
                // receives null.
                if (text == null) {
                    text = "";
                }
                nextCallback.onValue(text);
                return;
            default:
                Bridge bridge = (Bridge) this.first;
                model.ResultRequest request = (model.ResultRequest) this.second;
                app.jsbridge.JsCallback jsCallback = (app.jsbridge.JsCallback) this.third;
                bridge.deliver((String) value, jsCallback, request.needResult);
                return;
        }
    }
}
