/*
 * Adapts a WebView value result by id. Id 0 parses a JSON size reply into a Size for a
 * FullscreenSizeCallback. Other ids pass the first Uri of a file-chooser result, or null, to a
 * single-value callback.
 */
package app.webview;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.webkit.ValueCallback;

import org.json.JSONObject;

public final class ValueResultCallback implements ValueCallback {
    public final int id;
    public final Object target;

    public ValueResultCallback(int id, Object target) {
        this.id = id;
        this.target = target;
    }

    @Override
    public final void onReceiveValue(Object value) {
        Uri uri;
        switch (this.id) {
            case 0:
                FullscreenSizeCallback fullscreenSizeCallback = (FullscreenSizeCallback) this.target;
                String json = (String) value;
                int width = 0;
                int height = 0;
                // Empty or unparsable JSON, or missing keys, give 0: "{}" becomes Size(0, 0),
                // while {"w":1920,"h":1080} becomes 1920x1080.
                if (!TextUtils.isEmpty(json)) {
                    try {
                        JSONObject size = new JSONObject(json);
                        width = size.optInt("w");
                        height = size.optInt("h");
                    } catch (Exception e) {
                    }
                }
                fullscreenSizeCallback.onValue(new Size(width, height));
                return;
            default:
                ValueCallback valueCallback = (ValueCallback) this.target;
                Uri[] uris = (Uri[]) value;
                // A null or empty array becomes null, and only the first of several Uris is passed
                // on.
                if (uris == null || uris.length <= 0) {
                    uri = null;
                } else {
                    uri = uris[0];
                }
                Log.d("DDD openFileChooser", uri != null ? uri.toString() : "NULL");
                valueCallback.onReceiveValue(uri);
                return;
        }
    }
}
