package app.bridge;

import android.app.Activity;
import android.text.TextUtils;

import com.lt.plugin.ResultCallback;
import com.lt.plugin.Tools;

import java.io.File;
import java.io.Serializable;

import net.hangdeng.h5.R;

public final class FileSaveCallback2 implements ResultCallback {

    public final ShareDialog.SaveTask owner;
    public final Activity activity;
    public final File file;
    public final boolean flag;
    public final ShareDialog.PathHolder holder;

    public FileSaveCallback2(ShareDialog.SaveTask task, ShareDialog.PathHolder h, File f, boolean b, Activity a) {
        owner = task;
        holder = h;
        file = f;
        flag = b;
        activity = a;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void onResult(Object v, Serializable extra) {
        File f = (File) v;
        String e = (String) extra;
        // Success needs a returned file and an empty error string. The path recorded is then the
        // file given at construction, not the returned v. Any other outcome shows a failure toast.
        if (f != null && TextUtils.isEmpty(e)) {
            holder.path = file.toString();
            owner.owner.saveFile(flag);
            return;
        }
        Tools.showToast(activity, R.string.long_click_down_failed);
    }
}
