package app.webview;

import android.webkit.WebChromeClient;

import webcore.BitmapLoader;

public final class FullscreenChromeClient extends LocationPermissionHandler {
    /**
     * Starts as null. FullscreenSizeCallback fills it once the fullscreen dialog is shown.
     */
    public WebChromeClient.CustomViewCallback customViewCallback = null;
    public final WebController owner;

    public FullscreenChromeClient(WebController webController, BitmapLoader bitmapLoader, FileChooser fileChooser) {
        super(bitmapLoader, fileChooser);
        this.owner = webController;
    }
}
