package app.bridge;

import com.lt.plugin.HttpRequest;

import dialog.ProgressDialog;

/**
 * Handler for dialog dismiss event.
 * Cancels the pending request when the dialog is dismissed.
 */
public final class DismissListener implements ProgressDialog.OnDismissListener {
    public final ApkUpdater owner;

    public DismissListener(ApkUpdater owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss() {
        HttpRequest.Call task = owner.downloadTask;
        // If no download has started, dismissing does nothing; otherwise the underlying call is
        // cancelled.
        if (task != null) {
            task.call.cancel();
        }
    }
}
