/*
 * Divides the width into five columns with a bar centred vertically in each, each bar's height
 * following a delayed wave.
 */
package app.progress.style;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import app.progress.ProgressDrawable;

/** Five bars whose heights run as a wave. */
public final class WaveProgressDrawable extends ProgressDrawable {

    @Override
    public void draw(Canvas canvas, Rect bounds, float fraction) {
        paint.setStyle(Paint.Style.FILL);
        // Each bar is inset by a fifth of its column on both sides, leaving it three fifths of the
        // column wide.
        float step = bounds.width() / 5f;
        for (int i = 0; i < 5; i++) {
            // Each bar lags the one before by a tenth of a cycle; |sin| repeats every cycle, so
            // heights run from 0.3 to 1 of the full height without a jump, and bar 0 is tallest at
            // 0.5.
            float scale = 0.3f + 0.7f * (float) Math.abs(Math.sin(Math.PI * (fraction + i / 10f)));
            float half = bounds.height() / 2f * scale;
            canvas.drawRect(bounds.left + step * i + step / 5, bounds.exactCenterY() - half,
                    bounds.left + step * (i + 1) - step / 5, bounds.exactCenterY() + half, paint);
        }
    }
}
