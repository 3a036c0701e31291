/*
 * Splits the width into three columns and draws a dot at each column's centre, each swelling and
 * shrinking in turn.
 */
package app.progress.style;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import app.progress.ProgressDrawable;

/** Three dots in a row that swell one after another. */
public final class DotsProgressDrawable extends ProgressDrawable {

    @Override
    public void draw(Canvas canvas, Rect bounds, float fraction) {
        paint.setStyle(Paint.Style.FILL);
        float step = bounds.width() / 3f;
        for (int i = 0; i < 3; i++) {
            // Each dot lags the one before by a sixth of a cycle; the +1 keeps the value
            // non-negative before % 1.
            float phase = (fraction - i / 6f + 1) % 1;
            // scale runs from 0.3 to 1 and peaks at phase 0.5, so dot 0 is full size at fraction
            // 0.5.
            float scale = 0.3f + 0.7f * (float) Math.abs(Math.sin(Math.PI * phase));
            canvas.drawCircle(bounds.left + step * (i + 0.5f), bounds.exactCenterY(), step / 2.5f * scale, paint);
        }
    }
}
