/*
 * Receives the Uri for the current list entry and decides the next step of the sequence. A null
 * Uri ends the run. A non-null Uri advances to the next index through the bridge's saveUri.
 */
package app.bridge;

import android.net.Uri;

import com.lt.plugin.ValueCallback2;

import org.json.JSONArray;

import app.jsbridge.JsCallback;

/**
 * Continues with the next URI once one has been received; stops when none was received.
 */
public final class UriDismissRetryCallback implements ValueCallback2 {
    public final FileChooser.Bridge parent;
    public final int index;
    public final JSONArray uris;
    public final JsCallback listener;
    public final LoadingPopup dialog;

    public UriDismissRetryCallback(FileChooser.Bridge parent, LoadingPopup dialog, JsCallback listener, JSONArray uris, int index) {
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
        // On null the popup is dismissed and FALSE is sent through the chooser to the listener.
        if (uri == null) {
            popup.dismiss();
            FileChooser.sendStatus(bridge.chooser, Boolean.FALSE, callback);
            return;
        }
        // For example, after index 2 yields a Uri, saveUri gets index 3 with the same list,
        // listener and popup.
        bridge.saveUri(uris, index + 1, callback, popup);
    }
}
