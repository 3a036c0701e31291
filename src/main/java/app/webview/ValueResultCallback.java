package app.webview;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.webkit.ValueCallback;

import org.json.JSONObject;

/**
 * Id 0 turns the page's JSON size into a Size. Other ids unwrap a file chooser result.
 */
public final class ValueResultCallback implements ValueCallback {
    public final int id;
    public final Object target;

    public ValueResultCallback(int i, Object obj) {
        this.id = i;
        this.target = obj;
    }

    @Override // android.webkit.ValueCallback
    public final void onReceiveValue(Object obj) {
        Uri uri;
        switch (this.id) {
            case 0:
                FullscreenSizeCallback fullscreenSizeCallback = (FullscreenSizeCallback) this.target;
                String str = (String) obj;
                // The size stays 0x0 for an empty or unparsable answer. optInt also gives 0 for a
                // missing key, so "{}" yields 0x0.
                int i = 0;
                int i2 = 0;
                if (!TextUtils.isEmpty(str)) {
                    try {
                        JSONObject jSONObject = new JSONObject(str);
                        i = jSONObject.optInt("w");
                        i2 = jSONObject.optInt("h");
                    } catch (Exception e) {
                    }
                }
                fullscreenSizeCallback.onValue(new Size(i, i2));
                return;
            default:
                ValueCallback valueCallback = (ValueCallback) this.target;
                Uri[] uriArr = (Uri[]) obj;
                // Only the first uri is passed on. A null or empty array passes null.
                if (uriArr == null || uriArr.length <= 0) {
                    uri = null;
                } else {
                    uri = uriArr[0];
                }
                Log.d("DDD openFileChooser", uri != null ? uri.toString() : "NULL");
                valueCallback.onReceiveValue(uri);
                return;
        }
    }
}
