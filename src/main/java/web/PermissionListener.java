package web;

import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;

/**
 * What the chrome client (app.webview.FileChooserBase) hands on: permission prompts and fullscreen
 * views. The defaults refuse or ignore.
 */
public interface PermissionListener {
    default void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        callback.invoke(origin, false, false);
    }

    default void onPermissionRequest(PermissionRequest request) {
        request.deny();
    }

    default void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        callback.onCustomViewHidden();
    }

    default void onHideCustomView() {
    }
}
