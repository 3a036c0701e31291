package app.flow;

import android.graphics.Bitmap;

/** A loaded image, or the error that stopped it. */
public final class BitmapResult {
    public final Exception error;
    public final Bitmap value;

    public BitmapResult(Exception error, Bitmap value) {
        this.error = error;
        this.value = value;
    }
}
