/*
 * Draws one filled disc at the centre whose radius and transparency both grow with fraction.
 */
package app.progress.style;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import app.progress.ProgressDrawable;

/** A disc that grows from the centre while it fades. */
public final class PulseProgressDrawable extends ProgressDrawable {

    @Override
    public void draw(Canvas canvas, Rect bounds, float fraction) {
        paint.setStyle(Paint.Style.FILL);
        int alpha = paint.getAlpha();
        // At fraction 0.5 the disc has half the alpha and a quarter of the shorter side as its
        // radius; at 1 it fills the square but is fully transparent.
        paint.setAlpha((int) (alpha * (1 - fraction)));
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), Math.min(bounds.width(), bounds.height()) / 2f * fraction, paint);
        // Restores the shared paint's alpha for the next frame and for setAlpha.
        paint.setAlpha(alpha);
    }
}
