/*
 * Wraps PopupWindow so showing it fades the host activity's window from alpha 1 to targetAlpha,
 * and dismissing it fades back to 1. Every show overload first calls the platform method and then
 * starts the dim animation. Background and outside-touch settings are kept linked, and the content
 * view is made focusable so the back key can close the popup.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

// Popup window that dims the host activity's window while it is shown
public class FadePopupWindow extends PopupWindow {
    /**
     * Unless it is set, this float is 0, so the host window fades fully out. A value of 1 turns
     * both fades off.
     */
    public float targetAlpha;
    /**
     * Must be an Activity, because the fade listeners cast it to get the window.
     */
    public Context context;
    public Drawable background;


    @Override
    public final void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        ValueAnimator animator = createAlphaAnimator();
        if (animator != null) animator.start();
    }

    @Override
    public final void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        ValueAnimator animator = createAlphaAnimator();
        if (animator != null) animator.start();
    }

    /**
     * Returns a 360 ms animator from 1 to targetAlpha, or null when targetAlpha is 1. Callers
     * start it only when it isn't null.
     */
    public final ValueAnimator createAlphaAnimator() {
        if (targetAlpha != 1f) {
            ValueAnimator va = ValueAnimator.ofFloat(1f, targetAlpha);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alpha = (float) animation.getAnimatedValue();
                    Window window = ((Activity) context).getWindow();
                    WindowManager.LayoutParams params = window.getAttributes();
                    params.alpha = alpha;
                    window.setAttributes(params);
                }
            });
            va.setDuration(360);
            return va;
        } else {
            return null;
        }
    }

    @Override
    public final void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        ValueAnimator animator = createAlphaAnimator();
        if (animator != null) animator.start();
    }

    @Override
    public final void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        ValueAnimator animator = createAlphaAnimator();
        if (animator != null) animator.start();
    }

    @Override
    public final void dismiss() {
        // Fades back over 320 ms, from targetAlpha to 1, using the shared listener class.
        super.dismiss();
        ValueAnimator animator = null;
        if (targetAlpha != 1f) {
            animator = ValueAnimator.ofFloat(targetAlpha, 1f);
            animator.addUpdateListener(new AlphaUpdateListener(this));
            animator.setDuration(320);
        }
        if (animator != null) animator.start();
    }


    @Override
    public final void setOutsideTouchable(boolean touchable) {
        super.setOutsideTouchable(touchable);
        // A touchable outside needs a background on the popup, so a fully transparent
        // ColorDrawable is supplied when none was given.
        if (touchable) {
            if (background == null) background = new ColorDrawable(0x00);
            super.setBackgroundDrawable(background);
        } else {
            super.setBackgroundDrawable((Drawable) null);
        }
    }


    @Override
    public final void setBackgroundDrawable(Drawable background) {
        this.background = background;
        // Stores the drawable and reapplies it through setOutsideTouchable, so it shows only while
        // the outside is touchable.
        setOutsideTouchable(isOutsideTouchable());
    }

    @Override
    public final void setContentView(View contentView) {
        // Null content is ignored, and the current view stays in place.
        if (contentView == null) return;
        // A spec of 0 is UNSPECIFIED, so the view measures its natural size before the popup takes
        // it.
        contentView.measure(0, 0);
        super.setContentView(contentView);
        // Focus in touch mode lets key events reach the view, and the back listener depends on
        // that.
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(new BackKeyListener(this));
    }
}
