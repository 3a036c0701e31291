/*
 * A Runnable whose type picks what it does to its target: 0 dismisses a loading popup, 1 removes
 * an action sheet fragment, 2 drains a reference cleaner's queue, 3 shows a bottom bar, and any
 * other value runs a load task. The target must be of the class its type expects, or the cast
 * throws ClassCastException.
 */
package com.lt.app;

import android.widget.PopupWindow;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.bridge.LoadingPopup;

import cache.ReferenceCleaner;

import com.google.android.material.snackbar.BaseTransientBottomBar;

import java.io.IOException;

import loader.LoadTask;

import ui.async.ActionSheetDialog;

public final class TaskRunnable implements Runnable {
    public final Object target;
    public final int type;

    public TaskRunnable(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        switch(this.type) {
            case 0:
                PopupWindow window = (LoadingPopup)this.target;
                // Dismissing only while showing avoids acting on a popup that is already gone.
                if (window.isShowing()) {
                    window.dismiss();
                }
                break;
            case 1:
                ActionSheetDialog sheetDialog = (ActionSheetDialog)this.target;
                FragmentManager manager = sheetDialog.getFragmentManager();
                // popBackStack is queued rather than run at once; the removal below goes in its
                // own transaction.
                manager.popBackStack();
                manager = sheetDialog.getFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.remove(sheetDialog);
                // Allowing state loss lets the removal commit even after the fragment manager's
                // state has been saved.
                transaction.commitAllowingStateLoss();
                break;
            case 2:
                ReferenceCleaner cleaner = (ReferenceCleaner)this.target;

                // drains the reference queue until the thread is stopped
                while(true) {
                    try {
                        while(true) {
                            // remove() blocks until a tracked reference is enqueued, so this
                            // thread waits idle between cleanups.
                            ReferenceCleaner.TrackedReference reference = (ReferenceCleaner.TrackedReference)cleaner.queue.remove();
                            cleaner.cleanup(reference);
                        }
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag the blocking remove() cleared, and stops.
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            case 3:
                BaseTransientBottomBar<?> transientBottomBar = (BaseTransientBottomBar)this.target;
                transientBottomBar.show();
                break;
            default:
                LoadTask task = (LoadTask)this.target;

                try {
                    task.execute();
                } catch (IOException e) {
                    // An IOException is stored on the task instead of thrown; other exceptions
                    // still propagate.
                    task.error = e;
                }
        }

    }
}
