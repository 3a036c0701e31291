package com.lt.plugin;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.lt.plugin.topsnackbar.SnackbarManager;
import com.lt.plugin.topsnackbar.TSnackbar;

public final class SnackbarHolder {
    public final TSnackbar snackbar;

    /**
     * Walks up from viewRef looking for a host. A CoordinatorLayout wins at once, and the content
     * FrameLayout ends the search.
     */
    public SnackbarHolder(ViewGroup viewRef, SpannableStringBuilder text) {
        View view = viewRef;
        ViewGroup finalParent = null;
        while (view != null) {
            if (view instanceof CoordinatorLayout) {
                // We've found a CoordinatorLayout, use it
                finalParent = (ViewGroup) view;
                break;
            } else if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    // If we've hit the decor content view, then we didn't find a CoL in the
                    // hierarchy, so use it.
                    finalParent = (ViewGroup) view;
                    break;
                } else {
                    // It's not the content view but we'll use it as our fallback
                    finalParent = (ViewGroup) view;
                }
            }

            if (view != null) {
                // Else, we will loop and crawl up the view hierarchy and try to find a parent
                final ViewParent parent = view.getParent();
                view = parent instanceof View ? (View) parent : null;
            }
        }
        // If the chain has neither a CoordinatorLayout nor a FrameLayout, finalParent is still
        // null here.
        this.snackbar = new TSnackbar(finalParent);
        snackbar.layout.getMessageView().setText(text);
        snackbar.duration = TSnackbar.LENGTH_INDEFINITE;
        snackbar.layout.getMessageView().setTextColor(Color.WHITE);
    }

    public final boolean isShowing() {
        SnackbarManager manager = SnackbarManager.getInstance();
        SnackbarManager.Callback callback = snackbar.managerCallback;
        // Read under the manager's lock so the answer matches the manager's current state. It is
        // also true while the snackbar is only queued next.
        synchronized (manager.lock) {
            return manager.isCurrentOrNext(callback);
        }
    }
}
