/*
 * Draws two stroked rings from the centre, each growing and fading; the shared paint's alpha is
 * restored afterwards.
 */
package app.progress.style;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import app.progress.ProgressDrawable;

/** Two rings spreading out from the centre, half a cycle apart. */
public final class RippleProgressDrawable extends ProgressDrawable {

    @Override
    public void draw(Canvas canvas, Rect bounds, float fraction) {
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radius / 10);
        int alpha = paint.getAlpha();
        for (int i = 0; i < 2; i++) {
            float phase = (fraction + i / 2f) % 1;
            // With alpha 255 at fraction 0.25, ring 0 is at phase 0.25 with alpha 191 and ring 1
            // is at phase 0.75 with alpha 63.
            paint.setAlpha((int) (alpha * (1 - phase)));
            // The largest radius is cut by one stroke width, so the full-size ring's stroke stays
            // within the square.
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), (radius - radius / 10) * phase, paint);
        }
        paint.setAlpha(alpha);
    }
}
