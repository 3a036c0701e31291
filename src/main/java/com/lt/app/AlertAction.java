package com.lt.app;

import android.content.DialogInterface;

/** Closing an alert: kind 0 ends the app (its config says it may not run), else closes the activity. */
public final class AlertAction implements DialogInterface.OnDismissListener {
    public final int kind;
    public final WebActivity activity;

    public AlertAction(int kind, WebActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (kind == 0) {
            activity.finishApp();
        } else {
            activity.finish();
        }
    }
}
