// Stands in for com.github.chrisbanes.photoview.PhotoView (PhotoView 2.x, served only by JitPack):
// an ImageView that fits its image, zooms 2x about a double tap and back, pans while zoomed and
// turns a single tap into a click.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {
    private static final float ZOOM = 2f;
    private final GestureDetector detector;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                setScale(getScale() > 1 ? 1 : ZOOM, e.getX() - getLeft(), e.getY() - getTop());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (getScale() <= 1) return false;
                pan(-dx, -dy);
                return true;
            }
        });
    }

    private float getScale() {
        return getScaleX();
    }

    /**
     * Scales about the view's centre and shifts so that the point (x, y) stays under the finger.
     */
    private void setScale(float scale, float x, float y) {
        setPivotX(getWidth() / 2f);
        setPivotY(getHeight() / 2f);
        setScaleX(scale);
        setScaleY(scale);
        setTranslationX(0);
        setTranslationY(0);
        pan((getWidth() / 2f - x) * (scale - 1), (getHeight() / 2f - y) * (scale - 1));
    }

    /**
     * Moves the zoomed image, never past its edges.
     */
    private void pan(float dx, float dy) {
        float maxX = getWidth() * (getScaleX() - 1) / 2;
        float maxY = getHeight() * (getScaleY() - 1) / 2;
        setTranslationX(Math.max(-maxX, Math.min(maxX, getTranslationX() + dx)));
        setTranslationY(Math.max(-maxY, Math.min(maxY, getTranslationY() + dy)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Zoomed, the drags pan here instead of turning the pager's pages.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(getScale() > 1);
        }
        // The detector sees the parent's coordinates, which stay put while the view moves.
        MotionEvent parentEvent = MotionEvent.obtain(event);
        parentEvent.transform(getMatrix());
        parentEvent.offsetLocation(getLeft(), getTop());
        boolean handled = detector.onTouchEvent(parentEvent);
        parentEvent.recycle();
        return handled || super.onTouchEvent(event);
    }
}
