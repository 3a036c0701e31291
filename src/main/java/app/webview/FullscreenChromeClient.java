/*
 * Handles fullscreen video in the WebView. Showing posts a MediaTask that measures the video and
 * later opens a FullScreenDialog; hiding dismisses that dialog and notifies the saved callback.
 */
package app.webview;

import android.view.View;
import android.webkit.WebChromeClient;

import web.BitmapLoader;

public final class FullscreenChromeClient extends LocationPermissionHandler {
    public WebChromeClient.CustomViewCallback customViewCallback = null;
    public final WebController owner;

    public FullscreenChromeClient(WebController webController, BitmapLoader bitmapLoader, FileChooser fileChooser) {
        super(bitmapLoader, fileChooser);
        this.owner = webController;
    }

    /** The page's video size decides the orientation of the fullscreen dialog. */
    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // Posting defers the JavaScript size query until this call returns. customViewCallback is
        // only stored once the dialog has been shown.
        owner.webView.post(new MediaTask(this, view, callback, 0));
    }

    @Override
    public void onHideCustomView() {
        // Both fields are cleared after use, so a second hide call does nothing.
        if (owner.fullscreenDialog != null) {
            owner.fullscreenDialog.dismissAllowingStateLoss();
            owner.fullscreenDialog = null;
        }
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }
    }
}
