/*
 * Adapts WebChromeClient callbacks for one web view. File-chooser requests become an intent, with
 * the capture flag added, that is handed to the subclass's launchFileChooser. JS confirm boxes
 * open a ConfirmDialog. Geolocation, permission and fullscreen-view events are forwarded unchanged
 * to whatever permissionListener holds; WebController replaces that field after construction.
 */
package app.webview;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import web.PermissionListener;

/**
 * The web view's chrome client: file choosing goes to launchFileChooser, JS confirm to a
 * ConfirmDialog, permission prompts and fullscreen views to permissionListener.
 */
public abstract class FileChooserBase extends WebChromeClient {
    /**
     * An empty anonymous listener, so the forwarding methods have a non-null target until another
     * listener is assigned.
     */
    public PermissionListener permissionListener = new PermissionListener() {
    };

    public abstract void launchFileChooser(ValueCallback<Uri[]> callback, Intent intent, String[] types);

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
        Intent intent = params.createIntent();
        // The capture flag travels as an extra because launchFileChooser only receives the intent
        // and the accept types.
        intent.putExtra("k_is_capture_enabled", params.isCaptureEnabled());
        launchFileChooser(new ValueCallbackWrapper(callback), intent, params.getAcceptTypes());
        // Returning true tells the web view the callback will be answered later, through the
        // wrapper.
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        new ConfirmDialog(view.getContext()).showConfirm(message, new CallbackAdapter(2, result));
        // Returning true means the app shows the dialog itself, and result is confirmed or
        // cancelled through the adapter.
        return true;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        permissionListener.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        permissionListener.onPermissionRequest(request);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        permissionListener.onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        permissionListener.onHideCustomView();
    }
}
