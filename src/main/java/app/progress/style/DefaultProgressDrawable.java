/*
 * Draws twelve round-capped spokes 30 degrees apart, from 0.5 to 0.9 of the radius, by rotating
 * the canvas for each spoke.
 */
package app.progress.style;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import app.progress.ProgressDrawable;

/** Twelve spokes; the bright one steps round the circle and the others fade behind it. */
public final class DefaultProgressDrawable extends ProgressDrawable {

    @Override
    public void draw(Canvas canvas, Rect bounds, float fraction) {
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(radius / 6);
        // head steps in whole spokes from 0 to 11, each held for a twelfth of the cycle (100 ms).
        int head = (int) (fraction * 12);
        int alpha = paint.getAlpha();
        for (int i = 0; i < 12; i++) {
            // The head spoke gets full alpha and each spoke further behind loses a twelfth; with
            // alpha 255 and head 3, spoke 1 gets 255*10/12 = 212 (integer division).
            paint.setAlpha(alpha * (12 - (head - i + 12) % 12) / 12);
            canvas.save();
            canvas.rotate(i * 30, bounds.exactCenterX(), bounds.exactCenterY());
            canvas.drawLine(bounds.exactCenterX(), bounds.exactCenterY() - radius * 0.9f, bounds.exactCenterX(), bounds.exactCenterY() - radius * 0.5f, paint);
            canvas.restore();
        }
        // Restores the paint's alpha, because the fades above overwrote it on the shared paint.
        paint.setAlpha(alpha);
    }
}
