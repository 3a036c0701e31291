/*
 * Draws a round-capped stroked arc inside the largest centred square of bounds, inset by one
 * stroke width so the stroke stays inside.
 */
package app.progress.style;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import app.progress.ProgressDrawable;

/** An arc that turns while it grows and shrinks. */
public final class ArcProgressDrawable extends ProgressDrawable {

    @Override
    public void draw(Canvas canvas, Rect bounds, float fraction) {
        float size = Math.min(bounds.width(), bounds.height());
        float stroke = size / 10;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(stroke);
        RectF oval = new RectF(bounds.exactCenterX() - size / 2 + stroke, bounds.exactCenterY() - size / 2 + stroke,
                bounds.exactCenterX() + size / 2 - stroke, bounds.exactCenterY() + size / 2 - stroke);
        // The sweep grows from 30 to 270 degrees at fraction 0.5 and shrinks back, while the start
        // turns twice per cycle; at 0.25 the arc starts at 180 with a sweep of about 200.
        float sweep = 30 + 240 * (float) Math.sin(Math.PI * fraction);
        canvas.drawArc(oval, fraction * 720, sweep, false, paint);
    }
}
