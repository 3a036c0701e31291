package com.lt.app;

import com.lt.plugin.agreement.Agreement;

import dialog.ProgressDialog;

/** Dialog dismissal; kind 1: the agreement dialog is gone, so a new one may show. */
public final class DialogAction implements ProgressDialog.OnDismissListener {
    public final int kind;
    public final Object target;

    public DialogAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onDismiss() {
        ((Agreement) target).dialog = null;
    }
}
