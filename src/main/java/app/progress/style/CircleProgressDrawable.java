/*
 * Places eight dots 45 degrees apart on a circle whose radius is half the shorter side; each dot's
 * full radius is a fifth of that.
 */
package app.progress.style;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import app.progress.ProgressDrawable;

/** Eight dots on a circle, the largest running round from startAngle (degrees). */
public final class CircleProgressDrawable extends ProgressDrawable {
    public final int startAngle;

    public CircleProgressDrawable(int startAngle) {
        this.startAngle = startAngle;
    }

    @Override
    public void draw(Canvas canvas, Rect bounds, float fraction) {
        paint.setStyle(Paint.Style.FILL);
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        float dot = radius / 5;
        for (int i = 0; i < 8; i++) {
            double angle = Math.toRadians(startAngle + i * 45);
            // Java's % can be negative, so the double mod keeps scale in 0 to 7/8; at fraction
            // 0.25 dot 2 gets scale 0 and full size, and dot 1 gets 7/8 and 0.39 of full size.
            float scale = ((i - fraction * 8) % 8 + 8) % 8 / 8f;
            // Angles are measured clockwise from the top (sin for x, minus cos for y), and centres
            // are inset by one dot radius so the dots stay inside bounds.
            canvas.drawCircle(bounds.exactCenterX() + (float) Math.sin(angle) * (radius - dot),
                    bounds.exactCenterY() - (float) Math.cos(angle) * (radius - dot), dot * (1 - scale * 0.7f), paint);
        }
    }
}
