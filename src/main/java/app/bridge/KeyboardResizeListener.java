/*
 * Resizes a view when the soft keyboard opens or closes. On each global layout pass it compares
 * the window's visible height with the root view's height. It writes the chosen height into the
 * layout params held in the shared ResizeState, then requests a layout.
 */
package app.bridge;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public final class KeyboardResizeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final ResizeState state;

    public KeyboardResizeListener(ResizeState resizeState) {
        this.state = resizeState;
    }

    @Override
    public final void onGlobalLayout() {
        ResizeState resize = state;
        View anchorView = resize.anchorView;
        // The first pass records the anchor's laid-out height as the starting full height.
        if (resize.needsHeightCapture) {
            resize.fullHeight = anchorView.getHeight();
            resize.needsHeightCapture = false;
        }
        FrameLayout.LayoutParams params = resize.layoutParams;
        Rect rect = new Rect();
        anchorView.getWindowVisibleDisplayFrame(rect);
        int visibleHeight = rect.bottom - rect.top;
        // The height has not changed since the last pass and already matches the full height, so
        // no relayout is needed.
        if (visibleHeight == resize.previousHeight && visibleHeight == resize.fullHeight) {
            return;
        }
        if (visibleHeight != resize.fullHeight) {
            resize.fullHeight = visibleHeight;
        }
        int height = anchorView.getRootView().getHeight();
        int keyboardHeight = height - visibleHeight;
        // more than a quarter of the root hidden means the soft keyboard is showing
        if (keyboardHeight > height / 4) {
            // Root 2000 and visible 1200 give a keyboard of 800, which exceeds 500, so the height
            // is 1200. Visible 1900 gives 100, so the stored full height is used instead, which
            // was just set to 1900.
            params.height = height - keyboardHeight;
        } else {
            params.height = resize.fullHeight;
        }
        anchorView.requestLayout();
        // Remembered so the next pass can return early when nothing has moved.
        resize.previousHeight = visibleHeight;
    }
}
