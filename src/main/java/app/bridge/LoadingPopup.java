/*
 * Builds a wrap-content popup holding an indeterminate progress bar. create picks a drawable by
 * indicator number, paints an optional rounded background, colours the drawable and wraps the bar
 * in the popup. Showing the popup is left to the caller.
 */
package app.bridge;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.lt.plugin.Tools;

import app.progress.ProgressDrawable;
import app.progress.style.ArcProgressDrawable;
import app.progress.style.BarProgressDrawable;
import app.progress.style.CircleProgressDrawable;
import app.progress.style.DefaultProgressDrawable;
import app.progress.style.DotsProgressDrawable;
import app.progress.style.FlowProgressDrawable;
import app.progress.style.PulseProgressDrawable;
import app.progress.style.RippleProgressDrawable;
import app.progress.style.RotateProgressDrawable;
import app.progress.style.WaveProgressDrawable;

import net.hangdeng.h5.R;

public final class LoadingPopup extends PopupWindow {

    /**
     * Any indicator not matched below, including 1 and 4, falls back to the default drawable; for
     * example, indicator 6 gives a circle drawable built with argument 0.
     */
    public static LoadingPopup create(Context context, int indicator, String color, String backColor) {
        ProgressDrawable progressDrawable;
        switch (indicator) {
            case 2:
                progressDrawable = new ArcProgressDrawable();
                break;
            case 3:
                progressDrawable = new DotsProgressDrawable();
                break;
            case 5:
                progressDrawable = new WaveProgressDrawable();
                break;
            case 6:
                progressDrawable = new CircleProgressDrawable(0);
                break;
            case 7:
                progressDrawable = new BarProgressDrawable();
                break;
            case 8:
                progressDrawable = new PulseProgressDrawable();
                break;
            case 9:
                progressDrawable = new RippleProgressDrawable();
                break;
            case 10:
                progressDrawable = new FlowProgressDrawable();
                break;
            case 11:
                progressDrawable = new RotateProgressDrawable();
                break;
            default:
                progressDrawable = new DefaultProgressDrawable();
        }
        // The inflated root of this layout is cast straight to ProgressBar, so that root must be a
        // ProgressBar.
        ProgressBar progressBar = (ProgressBar) View.inflate(context, R.layout.ls, null);
        // A null or empty backColor keeps the layout's own background, and an unparseable one is
        // printed and ignored the same way, so a bad colour never stops the popup from being
        // built.
        if (!TextUtils.isEmpty(backColor)) {
            try {
                int backgroundColor = Color.parseColor(backColor);
                GradientDrawable drawable = new GradientDrawable();
                drawable.setColor(backgroundColor);
                // setCornerRadius takes pixels, so the 8 dp radius goes through Tools.dp2px first.
                drawable.setCornerRadius(Tools.dp2px(context, 8.0F));
                progressBar.setBackground(drawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        int progressForeColor;
        // A missing or unparseable color falls back to the progressForeColor resource, so the
        // drawable always receives a colour.
        if (TextUtils.isEmpty(color)) {
            progressForeColor = context.getResources().getColor(R.color.progressForeColor);
        } else {
            try {
                progressForeColor = Color.parseColor(color);
            } catch (Exception e) {
                e.printStackTrace();
                progressForeColor = context.getResources().getColor(R.color.progressForeColor);
            }
        }

        progressDrawable.setColor(progressForeColor);
        progressBar.setIndeterminateDrawable(progressDrawable);

        LoadingPopup popup = new LoadingPopup(progressBar, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The popup takes no focus and ignores outside touches, so key input stays with the window
        // beneath.
        popup.setFocusable(false);
        popup.setOutsideTouchable(false);
        return popup;
    }

    public LoadingPopup(View contentView, int width, int height) {
        super(contentView, width, height);
    }
}
