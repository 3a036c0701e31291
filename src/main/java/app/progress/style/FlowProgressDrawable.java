/*
 * Moves three dots, a third of a cycle apart, across the width; each one wraps back to the left
 * after reaching the right.
 */
package app.progress.style;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import app.progress.ProgressDrawable;

/** Three dots flowing across from left to right. */
public final class FlowProgressDrawable extends ProgressDrawable {

    @Override
    public void draw(Canvas canvas, Rect bounds, float fraction) {
        paint.setStyle(Paint.Style.FILL);
        float dot = bounds.height() / 10f;
        for (int i = 0; i < 3; i++) {
            float phase = (fraction + i / 3f) % 1;
            float x = bounds.left + dot + (bounds.width() - 2 * dot) * phase;
            // The radius peaks at a tenth of the height plus 1 at mid-track; the +1 keeps each dot
            // at least 1 px wide at the edges.
            canvas.drawCircle(x, bounds.exactCenterY(), dot * (float) Math.sin(Math.PI * phase) + 1, paint);
        }
    }
}
