/*
 * Runnable that applies one upload-progress step to an UploadTask's progress dialog, and at 100
 * swaps that dialog for a loading popup stored back on the task.
 */
package app.bridge;

import android.view.View;

import com.lt.app.ViewHelper;

import com.mobile.auth.R;

public final class ProgressUpdater implements Runnable {

    public final UploadTask task;
    public final long total;
    public final long current;

    public ProgressUpdater(UploadTask task, long total, long current) {
        this.task = task;
        this.total = total;
        this.current = current;
    }

    @Override
    public final void run() {
        // The cast truncates, so 199 of 200 gives 99 and only an exact finish reaches 100; a
        // non-positive total counts as 100.
        int progress = total > 0 ? (int) (current * 100.0 / total) : 100;
        task.progressDialog.setProgress(progress);
        if (progress == 100) {
            // Upload finished: replace the progress dialog with the loading popup while waiting for the response.
            task.progressDialog.dismiss();
            task.progressDialog = null;
            View content = task.activity.findViewById(R.id.content);
            if (content != null) {
                task.progressPopup = ViewHelper.showLoading(0, content);
            }
        }
    }
}
