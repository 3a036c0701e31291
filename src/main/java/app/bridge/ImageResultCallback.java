/*
 * Turns a plugin's value into a result for a JS callback, choosing the conversion by kind. Kind 0
 * compresses a Bitmap to JPEG, Base64-encodes it and sends it as JSON under the key base64. Every
 * other kind reports only whether a Uri came back, through FileChooser.sendStatus.
 */
package app.bridge;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;

import com.lt.plugin.Tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;

public final class ImageResultCallback implements com.lt.plugin.ValueCallback2 {
    public final int kind;
    public final FileChooser.Bridge owner;
    public final app.jsbridge.JsCallback resultSink;

    public ImageResultCallback(FileChooser.Bridge bridge, app.jsbridge.JsCallback sink, int kindValue) {
        kind = kindValue;
        owner = bridge;
        resultSink = sink;
    }

    @Override
    public final void onValue(Object o) {
        switch (kind) {
            case 0: {
                Bitmap bitmap = (Bitmap) o;
                HashMap map = new HashMap<>(1);
                ByteArrayOutputStream stream = null;
                String encoded = null;
                if (bitmap != null) {
                    try {
                        stream = new ByteArrayOutputStream();

                        // JPEG at quality 90 gives a smaller Base64 string than a lossless format
                        // would.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);

                        stream.flush();
                        stream.close();
                        // Base64.DEFAULT inserts line breaks into the output.
                        encoded = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    } finally {
                        // Runs even when encoding threw; closing a ByteArrayOutputStream a second
                        // time has no effect.
                        if (stream != null) {
                            try {
                                stream.flush();
                                stream.close();
                            } catch (IOException ioe) {
                                ioe.printStackTrace();
                            }
                        }
                    }
                }
                // Stays null when the bitmap was null or encoding threw, so the page still
                // receives the base64 key.
                map.put("base64", encoded);
                String result = Tools.toJson(map);
                // Status is 0 when a bitmap arrived and 1 when it was null. An IOException with a
                // non-null bitmap still sends 0, with a null base64 value.
                owner.chooser.sendResult(bitmap != null ? 0 : 1, result, resultSink, false);
                return;
            }
            case 1: {
                Uri uri = (Uri) o;
                // Only the presence of a Uri is passed on, not the Uri itself.
                FileChooser.sendStatus(owner.chooser, uri != null, resultSink);
                return;
            }
            // Any kind other than 0 or 1 is handled exactly like kind 1.
            default: {
                Uri uri = (Uri) o;
                FileChooser.sendStatus(owner.chooser, uri != null, resultSink);
                return;
            }
        }
    }
}
