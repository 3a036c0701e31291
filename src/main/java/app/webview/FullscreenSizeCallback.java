package app.webview;

import android.app.Activity;
import android.util.Size;
import android.view.View;
import android.webkit.WebChromeClient;

import com.lt.plugin.ValueCallback2;

import app.startup.FullScreenDialog;
import app.bridge.FileChooser.Bridge;

/**
 * Three behaviours chosen by id. Id 0 shows the fullscreen dialog, 1 forwards a string to the next
 * callback, and any other id dispatches to the bridge.
 */
public final class FullscreenSizeCallback implements ValueCallback2 {
    public final int id;
    public final Object first;
    public final Object second;
    public final Object third;

    public FullscreenSizeCallback(Object obj, Object obj2, Object obj3, int i) {
        this.id = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
    }

    @Override // com.lt.plugin.ValueCallback2
    public final void onValue(Object obj) {
        switch (this.id) {
            case 0:
                FullscreenChromeClient fullscreenChromeClient = (FullscreenChromeClient) this.first;
                View view = (View) this.second;
                WebChromeClient.CustomViewCallback customViewCallback = (WebChromeClient.CustomViewCallback) this.third;
                // The size is 0x0 when the page reported no fullscreen video, which makes the
                // check below false.
                Size size = (Size) obj;
                fullscreenChromeClient.getClass();
                // Portrait video when it is taller than wide
                boolean z = size.getHeight() > size.getWidth();
                WebController webController = fullscreenChromeClient.owner;
                androidx.fragment.app.FragmentActivity fragmentActivity = (com.lt.plugin.PluginContext) webController.container.owner;
                // Without an activity, nothing is shown and customViewCallback is left as it was.
                if (fragmentActivity != null) {
                    FullScreenDialog fullScreenDialog = new FullScreenDialog();
                    webController.fullscreenDialog = fullScreenDialog;
                    fullScreenDialog.landscape = z;
                    fullScreenDialog.showFullscreen(fragmentActivity.getSupportFragmentManager(), view);
                    fullscreenChromeClient.customViewCallback = customViewCallback;
                    return;
                }
                return;
            case 1:
                Activity activity = (Activity) this.first;
                app.bridge.LoadingPopup popup = (app.bridge.LoadingPopup) this.second;
                FullscreenSizeCallback nextCallback = (FullscreenSizeCallback) this.third;
                String str = (String) obj;
                activity.runOnUiThread(new com.lt.app.TaskRunnable(0, popup));
                // A null result is forwarded as an empty string, so nextCallback never receives
                // null.
                if (str == null) {
                    str = "";
                }
                nextCallback.onValue(str);
                return;
            default:
                Bridge bridge = (Bridge) this.first;
                model.ResultRequest request = (model.ResultRequest) this.second;
                app.jsbridge.JsCallback jsCallback = (app.jsbridge.JsCallback) this.third;
                String str2 = (String) obj;
                bridge.getClass();
                bridge.deliver(str2, jsCallback, request.needResult);
                return;
        }
    }
}
