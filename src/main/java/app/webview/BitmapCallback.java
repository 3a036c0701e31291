/*
 * Converter that receives a long-pressed image once it has loaded as a Bitmap. It closes the
 * loading popup and shows a failure toast for null. When type is 5 it saves the bitmap as jpg; for
 * any other type it hands the bitmap and popup to QR scanning.
 */
package app.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import net.hangdeng.h5.R;

public final class BitmapCallback implements com.lt.plugin.Converter {

    public final LongClickHandler handler;

    public final app.bridge.LoadingPopup popup;

    public final Context context;

    public final int type;

    public BitmapCallback(LongClickHandler handler, app.bridge.LoadingPopup popup, Context context, int type) {
        this.handler = handler;
        this.popup = popup;
        this.context = context;
        this.type = type;
    }

    @Override
    public final Object apply(Object obj) {
        Bitmap bitmap = (Bitmap) obj;
        // The popup is dismissed before the branch, so it closes on every outcome, including a
        // null bitmap.
        this.popup.dismiss();
        if (bitmap == null) {
            Toast.makeText(this.context, R.string.long_click_down_failed, Toast.LENGTH_LONG).show();
            return null;
        } else if (this.type == 5) {
            // No source bytes are kept here, so the extension is fixed to jpg. Type 5 saves, and
            // any other type scans.
            this.handler.saveImage(bitmap, null, "jpg");
            return null;
        } else {
            this.handler.scanQr(bitmap, this.popup);
            return null;
        }
    }
}
