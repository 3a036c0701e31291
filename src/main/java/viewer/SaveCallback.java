package viewer;

import android.net.Uri;

import com.lt.plugin.ResultCallback;
import com.lt.plugin.Tools;
import com.lt.plugin.ValueCallback2;
import com.lt.plugin.photoview.PhotoViewer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import dialog.ProgressDialog;

/**
 * One step of PhotoViewer's "save all": the downloaded photo goes into the gallery, then the
 * progress moves on and the viewer saves the item at next. A failed item is skipped.
 */
public final class SaveCallback implements ResultCallback<File, String>, ValueCallback2<Uri> {
    public final PhotoViewer viewer;
    public final ProgressDialog progressDialog;
    public final int next;

    public SaveCallback(PhotoViewer viewer, ProgressDialog progressDialog, int next) {
        this.viewer = viewer;
        this.progressDialog = progressDialog;
        this.next = next;
    }

    @Override
    public void onResult(File file, String error) {
        byte[] data = null;
        if (file != null) {
            try (InputStream in = new FileInputStream(file)) {
                data = Tools.readAll(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            file.delete();
        }
        if (data == null) {
            onValue(null);
            return;
        }
        Tools.saveBytes(viewer, data, file.getName(), this);
    }

    /** Called with the gallery uri, or null when the item was not saved. */
    @Override
    public void onValue(Uri uri) {
        progressDialog.setProgress(next);
        viewer.saveItem(next, progressDialog);
    }
}
