/*
 * Puts a message strip at the top of a parent view and leaves the timing to the shared
 * SnackbarManager. show() and dismiss() only hand managerCallback to the manager, which calls back
 * its show() to add the layout or its dismiss() to remove it. Once the bar is added, a delayed
 * dismiss is posted unless the duration is indefinite, so a timeout also goes through the manager
 * and lets a waiting snackbar take its place. LENGTH_SHORT and LENGTH_LONG become 1500 and 2750
 * ms; any other value is taken as milliseconds.
 */
package com.lt.plugin.topsnackbar;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * A snackbar shown at the top of its parent (a CoordinatorLayout or a FrameLayout).
 */
public final class TSnackbar {
    /** Shown until dismissed. */
    public static final int LENGTH_INDEFINITE = -2;
    /**
     * Shown for 1500 ms.
     */
    public static final int LENGTH_SHORT = -1;
    /**
     * Shown for 2750 ms.
     */
    public static final int LENGTH_LONG = 0;

    public final ViewGroup parent;
    public final SnackbarLayout layout;
    /** LENGTH_INDEFINITE, LENGTH_SHORT, LENGTH_LONG or milliseconds. */
    public int duration = LENGTH_SHORT;

    /**
     * This object is the snackbar's identity in the manager, which compares by reference, so
     * showing this TSnackbar while it is already current does nothing.
     */
    public final SnackbarManager.Callback managerCallback = new SnackbarManager.Callback() {
        @Override
        public void show() {
            ViewGroup.MarginLayoutParams lp;
            // A CoordinatorLayout only honours its own LayoutParams, so TOP gravity is set on
            // those; any other parent gets FrameLayout params with TOP gravity.
            if (parent instanceof CoordinatorLayout) {
                CoordinatorLayout.LayoutParams clp = new CoordinatorLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                clp.gravity = Gravity.TOP;
                lp = clp;
            } else {
                lp = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
            }
            parent.addView(layout, lp);
            if (duration != LENGTH_INDEFINITE) {
                // This goes through TSnackbar.dismiss rather than removing the view directly, so
                // the manager clears current and shows any waiting bar. For example, duration 4000
                // waits 4000 ms, and LENGTH_SHORT waits 1500 ms. If the bar was already dismissed
                // and not shown again, the late call matches neither current nor next and does
                // nothing.
                layout.postDelayed(TSnackbar.this::dismiss,
                        duration == LENGTH_SHORT ? 1500 : duration == LENGTH_LONG ? 2750 : duration);
            }
        }

        @Override
        public void dismiss() {
            parent.removeView(layout);
        }
    };

    public TSnackbar(ViewGroup parent) {
        if (parent == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view.");
        }
        this.parent = parent;
        // The layout is made once, so each show re-adds this same view and its message text.
        this.layout = new SnackbarLayout(parent.getContext());
    }

    public void show() {
        SnackbarManager.getInstance().show(managerCallback);
    }

    public void dismiss() {
        SnackbarManager.getInstance().dismiss(managerCallback);
    }

    /**
     * The bar: a dark strip holding the message text.
     */
    public static final class SnackbarLayout extends LinearLayout {
        private final TextView messageView;

        public SnackbarLayout(Context context) {
            super(context);
            setBackgroundColor(0xFF323232);
            // 14 dp converted to pixels, e.g. 28 px on a density-2 screen.
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                    context.getResources().getDisplayMetrics());
            setPadding(pad, pad, pad, pad);
            messageView = new TextView(context);
            messageView.setTextColor(Color.WHITE);
            addView(messageView);
        }

        public TextView getMessageView() {
            return messageView;
        }
    }
}
