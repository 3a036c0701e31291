/*
 * Copies each animated value into the host window's alpha, so the activity behind the popup fades
 * as the animation runs. The popup's context must be an Activity, or the cast fails.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public final class AlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final FadePopupWindow popup;

    public AlphaUpdateListener(FadePopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float alpha = (float) animation.getAnimatedValue();
        Window window = ((Activity) popup.context).getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = alpha;
        window.setAttributes(params);
    }
}
