/*
 * Fills a track an eighth of the bounds' height across the full width, then draws the moving bar
 * over it, clipped to the track.
 */
package app.progress.style;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import app.progress.ProgressDrawable;

/** A short bar sliding along a thin track. */
public final class BarProgressDrawable extends ProgressDrawable {

    @Override
    public void draw(Canvas canvas, Rect bounds, float fraction) {
        paint.setStyle(Paint.Style.FILL);
        float height = bounds.height() / 8f;
        float top = bounds.exactCenterY() - height / 2;
        int alpha = paint.getAlpha();
        // The track uses a quarter of the paint's alpha, which is restored before the bar is
        // drawn.
        paint.setAlpha(alpha / 4);
        canvas.drawRect(bounds.left, top, bounds.right, top + height, paint);
        paint.setAlpha(alpha);
        float length = bounds.width() / 3f;
        // start runs from one bar length left of bounds to the right edge, so the bar slides in
        // and out; with width 300 the length is 100, and at 0.5 the bar covers 100 to 200 px from
        // the left.
        float start = bounds.left - length + (bounds.width() + length) * fraction;
        canvas.drawRect(Math.max(start, bounds.left), top, Math.min(start + length, bounds.right), top + height, paint);
    }
}
