/*
 * Lets the single child follow a downward drag that starts while the child is scrolled to its top,
 * and reloads it on release when it is a WebView dragged far enough. onInterceptTouchEvent uses
 * the DOWN position kept in startY and each MOVE to decide whether to take the gesture. Once it
 * returns true, the framework routes the rest of the gesture to onTouchEvent, which moves the
 * child and resets on UP or CANCEL.
 */
package refresh;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * Pull down a page that is scrolled to its top to reload it. setEnabled(false) turns pulling off.
 */
public class PullRefreshLayout extends FrameLayout {
    public final int touchSlop;
    public final float threshold;
    public float startY;
    public boolean pulling;

    public PullRefreshLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 64 dp in pixels. At density 2 this is 128, so the finger must travel 256 pixels before
        // release, because the offset is half the drag.
        threshold = 64 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        View child = getChildAt(0);
        if (!isEnabled() || child == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = event.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                pulling = event.getY() - startY > touchSlop && !child.canScrollVertically(-1);
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View child = getChildAt(0);
        if (!pulling || child == null) {
            return super.onTouchEvent(event);
        }
        // The page follows the finger at half speed
        float offset = Math.max(0, (event.getY() - startY) / 2);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The translation is capped at twice threshold (256 pixels at density 2), however
                // far the finger goes.
                child.setTranslationY(Math.min(offset, threshold * 2));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                child.animate().translationY(0).start();
                if (event.getActionMasked() == MotionEvent.ACTION_UP && offset >= threshold && child instanceof WebView) {
                    ((WebView) child).reload();
                }
                break;
        }
        return true;
    }
}
