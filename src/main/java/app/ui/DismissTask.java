package app.ui;

import android.app.Dialog;

/**
 * Dismisses a dialog when run (posted to the main looper); kind 1 is the only kind.
 */
public final class DismissTask implements Runnable {
    public final int kind;
    public final Dialog dialog;

    public DismissTask(int kind, Dialog dialog) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
