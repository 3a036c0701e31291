/*
 * Runnable whose branch is set by id. Id 0 asks the page for the fullscreen video's size and
 * passes the reply, through ValueResultCallback, to a FullscreenSizeCallback that opens the
 * fullscreen dialog. Any other id flattens a bitmap onto white, round-trips it through JPEG and
 * decodes it with the scanner. The decoded text, or null, then goes to the given callback. The
 * work runs on whichever thread executes this task.
 */
package app.webview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;

import com.lt.plugin.IScan;

import java.io.ByteArrayOutputStream;

public final class MediaTask implements Runnable {
    public final int id;
    public final Object first;
    public final Object second;
    public final Object third;

    public MediaTask(Object first, Object second, Object third, int id) {
        this.id = id;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        switch (id) {
            case 0:
                FullscreenChromeClient fullscreenChromeClient = (FullscreenChromeClient) first;
                View view = (View) second;
                WebChromeClient.CustomViewCallback customViewCallback = (WebChromeClient.CustomViewCallback) third;
                // The size callback keeps the client, view and custom view callback, so the dialog
                // can be built once the page answers.
                FullscreenSizeCallback sizeCallback = new FullscreenSizeCallback(fullscreenChromeClient, view, customViewCallback, 0);
                // Reads the size of the fullscreen video element, if any
                fullscreenChromeClient.owner.webView.evaluateJavascript("javascript:(function() {\n    var res = {};\n    try {\n        var e = document.fullscreenElement;\n        if (e && e.tagName && 'VIDEO' == e.tagName.toUpperCase()) {\n            res = {\n                w: e.videoWidth,\n                h: e.videoHeight\n            };\n        }\n    } catch {}\n    return JSON.stringify(res);\n})()",
                        new ValueResultCallback(0, sizeCallback));
                return;
            default:
                Bitmap bitmap = (Bitmap) first;
                IScan scanner = (IScan) second;
                com.lt.plugin.ValueCallback2 callback = (com.lt.plugin.ValueCallback2) third;
                String result = null;
                try {
                    // copy with true gives a mutable bitmap that a Canvas can draw on; the
                    // original bitmap is only read.
                    Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    Canvas canvas = new Canvas(copy);
                    // Filling with white first means transparent pixels come out white after the
                    // JPEG step, since JPEG keeps no alpha.
                    canvas.drawColor(Color.WHITE);
                    canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
                    // 524288 bytes is 512 KiB, only the starting capacity; the stream grows if the
                    // JPEG is larger.
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(524288);
                    // Quality 100 keeps compression loss low before the image is decoded again.
                    copy.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                    copy.recycle();
                    byte[] byteArray = byteArrayOutputStream.toByteArray();
                    // Decoding the JPEG yields a fresh opaque bitmap, which is what the scanner
                    // receives.
                    Bitmap jpeg = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                    byteArrayOutputStream.close();
                    result = scanner.decode(jpeg);
                    jpeg.recycle();
                } catch (Exception e) {
                    // Any exception is logged without its detail, and result stays null.
                    Log.e("LT-APP", "extractQrCode err");
                }
                // Runs on success and on failure alike. result stays null if anything above threw.
                callback.onValue(result);
                return;
        }
    }
}
