/*
 * Draws a filled square whose side is half the shorter side of bounds, rotated once per cycle
 * about the centre.
 */
package app.progress.style;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import app.progress.ProgressDrawable;

/** A square turning round its centre. */
public final class RotateProgressDrawable extends ProgressDrawable {

    @Override
    public void draw(Canvas canvas, Rect bounds, float fraction) {
        paint.setStyle(Paint.Style.FILL);
        float half = Math.min(bounds.width(), bounds.height()) / 4f;
        // save and restore keep the rotation from carrying over to later drawing on the same
        // canvas.
        canvas.save();
        canvas.rotate(fraction * 360, bounds.exactCenterX(), bounds.exactCenterY());
        canvas.drawRect(bounds.exactCenterX() - half, bounds.exactCenterY() - half, bounds.exactCenterX() + half, bounds.exactCenterY() + half, paint);
        canvas.restore();
    }
}
