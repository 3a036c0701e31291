/*
 * Mutable state shared across the keyboard listener's passes: the watched view, its layout params
 * and the last heights seen.
 */
package app.bridge;

import android.view.View;
import android.widget.FrameLayout;

public final class ResizeState {
    public View anchorView;

    public FrameLayout.LayoutParams layoutParams;

    public int fullHeight;
    public int previousHeight;
    public boolean needsHeightCapture;
}
