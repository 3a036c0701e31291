/*
 * Base for indeterminate spinners: one shared Paint and a ValueAnimator that loops from 0 to 1.
 * Each tick stores the value in fraction and invalidates, so the next draw(Canvas) passes the
 * bounds and that fraction to the subclass's draw. Subclasses set paint's style and width as they
 * draw, while setColor, setAlpha and setColorFilter act on the same paint.
 */
package app.progress;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * An indeterminate loading indicator in one colour. While running, a style draws the frame for the
 * fraction (0 to 1) of its cycle; ProgressBar starts it as its indeterminate drawable.
 */
public abstract class ProgressDrawable extends Drawable implements Animatable, ValueAnimator.AnimatorUpdateListener {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    public float fraction;

    public ProgressDrawable() {
        // One cycle lasts 1200 ms, repeats forever at even speed, and fraction climbs linearly
        // from 0 to 1 before jumping back; at 600 ms it is 0.5.
        animator.setDuration(1200);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(this);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    /** Draws one frame into bounds. */
    public abstract void draw(Canvas canvas, Rect bounds, float fraction);

    @Override
    public void draw(Canvas canvas) {
        draw(canvas, getBounds(), fraction);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        fraction = (float) animation.getAnimatedValue();
        invalidateSelf();
    }

    @Override
    public void start() {
        // Starts only when not already started, so a second start call leaves a running cycle
        // alone.
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    public void stop() {
        // Only the update listener writes fraction, so after cancel it keeps its last value and a
        // later draw repeats that frame.
        animator.cancel();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
