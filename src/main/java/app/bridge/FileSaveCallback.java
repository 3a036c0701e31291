/*
 * Takes the downloaded bytes for one entry of a URI list and looks up that URI's display name
 * through the chooser view's content resolver. It then saves the bytes under that name. The save
 * result goes to a UriRetryCallback with the same list and index, which moves on to the next index
 * or ends the run.
 */
package app.bridge;

import android.net.Uri;

import com.lt.plugin.HttpRequest;
import com.lt.plugin.Tools;

import org.json.JSONArray;

import app.jsbridge.JsCallback;

/**
 * Saves the fetched bytes under the URI's display name, then continues with the next URI.
 */
public final class FileSaveCallback implements HttpRequest.Callback {
    public final FileChooser.Bridge parent;
    public final String uri;
    public final LoadingPopup dialog;
    public final JsCallback listener;
    public final JSONArray uris;
    public final int index;

    public FileSaveCallback(FileChooser.Bridge parent, String uri, LoadingPopup dialog, JsCallback listener, JSONArray uris, int index) {
        this.parent = parent;
        this.uri = uri;
        this.dialog = dialog;
        this.listener = listener;
        this.uris = uris;
        this.index = index;
    }

    @Override
    public final void onComplete(Exception ex, Object obj) {
        byte[] result = (byte[]) obj;
        FileChooser.Bridge bridge = parent;
        FileChooser chooser = bridge.chooser;
        String displayName = Tools.getFileName(
            chooser.view.getContext().getContentResolver(),
            Uri.parse(uri)
        );
        // The popup and listener are passed along so the next step can dismiss the popup or report
        // failure.
        Tools.saveBytes(chooser.view.getContext(), result, displayName, new UriRetryCallback(bridge, dialog, listener, uris, index));
    }
}
