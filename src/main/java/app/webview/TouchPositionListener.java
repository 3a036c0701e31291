/*
 * Records touch-down positions for three kinds of target, chosen by type. Type 0 stores the point
 * in a LongClickHandler's touchX and touchY, then lets the view handle the event itself. Type 1
 * feeds every event to a GestureView's gesture detector. Any other type writes x and y into the
 * first two slots of an int array and consumes every event.
 */
package app.webview;

import android.view.MotionEvent;
import android.view.View;

import widget.GestureView;

public final class TouchPositionListener implements View.OnTouchListener {
    public final int type;
    public final Object target;

    public TouchPositionListener(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (type) {
            case 0:// LongClickHandler
                LongClickHandler handler = (LongClickHandler) target;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Coordinates are relative to the view and truncated, so 12.8 becomes 12.
                    handler.touchX = (int) event.getX();
                    handler.touchY = (int) event.getY();
                }
                // Calling performClick on release keeps click and accessibility handling working
                // for views with a touch listener.
                if (event.getAction() == MotionEvent.ACTION_UP) v.performClick();
                return v.onTouchEvent(event);

            case 1:// GestureView
                GestureView gestureView = (GestureView) target;
                if (event.getAction() == MotionEvent.ACTION_UP) gestureView.performClick();
                // 交给手势检测器处理
                return gestureView.gestureDetector.onTouchEvent(event);

            default:
                // The array needs at least two elements, or a down event throws
                // ArrayIndexOutOfBoundsException.
                int[] ps = (int[]) target;
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        ps[0] = (int) event.getX();
                        ps[1] = (int) event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        v.performClick();
                        break;
                }
                // Returning true consumes every event, so the view's own touch handling never sees
                // it.
                return true;
        }
    }
}
