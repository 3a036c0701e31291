/*
 * Receives the Uri from saving one list entry. A null Uri ends the run with a FALSE status. A
 * non-null Uri continues with the next entry through the bridge's saveUri.
 */
package app.bridge;

import android.net.Uri;

import com.lt.plugin.ValueCallback2;

import org.json.JSONArray;

import app.jsbridge.JsCallback;

/**
 * Continues with the next URI once one has been saved; stops when none was saved.
 */
public final class UriRetryCallback implements ValueCallback2 {
    public final FileChooser.Bridge parent;
    public final int index;
    public final JSONArray uris;
    public final JsCallback listener;
    public final LoadingPopup dialog;

    public UriRetryCallback(FileChooser.Bridge parent, LoadingPopup dialog, JsCallback listener, JSONArray uris, int index) {
        this.parent = parent;
        this.dialog = dialog;
        this.listener = listener;
        this.uris = uris;
        this.index = index;
    }

    @Override
    public final void onValue(Object obj) {
        Uri uri = (Uri) obj;
        FileChooser.Bridge bridge = parent;
        LoadingPopup popup = dialog;
        JsCallback callback = listener;
        // Null means nothing was saved, so the popup is closed and FALSE goes to the listener.
        if (uri == null) {
            popup.dismiss();
            FileChooser.sendStatus(bridge.chooser, Boolean.FALSE, callback);
            return;
        }
        // For example, a saved entry at index 0 leads to saveUri with index 1 and the same list.
        bridge.saveUri(uris, index + 1, callback, popup);
    }
}
