/*
 * Callback for two separate paths: the byte download of a long-pressed image, and a failed
 * download request. onComplete dismisses the popup, then toasts on null or empty bytes. When type
 * is 5 it saves the raw bytes with an extension derived from the handler's hit URL; otherwise it
 * decodes them to a Bitmap for QR scanning. onError forwards the exception to the request's
 * listener.
 */
package app.webview;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Toast;

import com.lt.plugin.Tools;

import net.hangdeng.h5.R;

/**
 * Field meaning depends on the entry point. onComplete reads them as handler, popup and context;
 * onError reads them as download listener and request. Build it for the path that will fire.
 */
public final class DownloadCallback implements com.lt.plugin.HttpRequest.Callback, futures.FailureListener {

    public final Object first;
    public final int type;

    public final Object second;

    public final Object third;

    public DownloadCallback(Object first, Object second, Object third, int type) {
        this.type = type;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public void onComplete(Exception exc, Object obj) {
        int i = this.type;
        LongClickHandler longClickHandler = (LongClickHandler) this.first;
        app.bridge.LoadingPopup loadingPopup = (app.bridge.LoadingPopup) this.second;
        Context context = (Context) this.third;
        byte[] data = (byte[]) obj;
        // Dismissal comes before the checks, so the popup closes on every outcome.
        loadingPopup.dismiss();
        if (data == null || data.length == 0) {
            Toast.makeText(context, R.string.long_click_down_failed, Toast.LENGTH_LONG).show();
        } else if (i == 5) {
            ContentResolver contentResolver = context.getContentResolver();
            Uri uri = Uri.parse(longClickHandler.hitSrc);
            // The extension is looked up through the content resolver for hitSrc, so the saved
            // file follows the source's type instead of a fixed one.
            String extension = Tools.getExtension(contentResolver, uri);
            longClickHandler.saveImage(null, data, extension);
        } else {
            // decodeByteArray returns null for bytes that are not a decodable image, and scanQr
            // then receives null.
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            longClickHandler.scanQr(bitmap, loadingPopup);
        }
    }

    @Override
    public void onError(Exception exc) {
        download.DownloadListener listener = (download.DownloadListener) this.first;
        download.DownloadRequest request = (download.DownloadRequest) this.second;
        // Fails the request's listener with no result.
        listener.onError(request, null, exc);
    }
}
