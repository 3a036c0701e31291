/*
 * A frame layout that builds a GestureDetector over the given listener and sets a
 * TouchPositionListener, built with 1 and this view, as its touch listener.
 */
package widget;

import android.content.Context;
import android.view.GestureDetector;
import android.widget.FrameLayout;

import app.webview.TouchPositionListener;

/** A view whose touches go to gestureDetector. */
public class GestureView extends FrameLayout {
    public final GestureDetector gestureDetector;

    public GestureView(Context context, GestureDetector.OnGestureListener listener) {
        super(context);
        gestureDetector = new GestureDetector(context, listener);
        setOnTouchListener(new TouchPositionListener(1, this));
    }
}
