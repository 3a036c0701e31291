/*
 * Result listener for downloading a long-pressed image. Success needs both a non-null file and an
 * empty error string. The requested path is then stored in the shared PathHolder, and the
 * SaveTask's owner saves with the timeline flag; any failure only shows a toast.
 */
package app.bridge;

import android.app.Activity;
import android.text.TextUtils;

import com.lt.plugin.ResultCallback;
import com.lt.plugin.Tools;

import java.io.File;
import java.io.Serializable;

import net.hangdeng.h5.R;

/** The long-pressed image downloaded for a WeChat share; on success the share goes on. */
public final class ShareImageDownloadCallback implements ResultCallback {

    public final ShareDialog.SaveTask owner;
    public final Activity activity;
    public final File file;
    public final boolean timeline;
    public final ShareDialog.PathHolder holder;

    public ShareImageDownloadCallback(ShareDialog.SaveTask task, ShareDialog.PathHolder holder, File file, boolean timeline, Activity activity) {
        owner = task;
        this.holder = holder;
        this.file = file;
        this.timeline = timeline;
        this.activity = activity;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void onResult(Object v, Serializable extra) {
        File saved = (File) v;
        String error = (String) extra;
        if (saved != null && TextUtils.isEmpty(error)) {
            // The path recorded is the target file given to this callback, not the returned
            // object, so saveFile reads the location chosen before the download.
            holder.path = file.toString();
            owner.owner.saveFile(timeline);
            return;
        }
        Tools.showToast(activity, R.string.long_click_down_failed);
    }
}
