/*
 * Declares a settable and readable Drawable slot for a wrapping object.
 */
package ui.drawable;

import android.graphics.drawable.Drawable;

public interface WrappedDrawable {
    void setWrappedDrawable(Drawable drawable);
    Drawable getWrappedDrawable();
}
