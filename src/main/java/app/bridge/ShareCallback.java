/*
 * Takes the list of downloaded images for a system share and fills in the share Intent. One file
 * becomes a single EXTRA_STREAM, while several switch the action to ACTION_SEND_MULTIPLE with a
 * URI list, and either way the type is image/jpeg. The first missing file stops the share with a
 * numbered error.
 */
package app.bridge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import model.ShareContent;
import app.jsbridge.JsCallback;
import com.lt.plugin.Tools;
import com.lt.plugin.ValueCallback2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ShareCallback implements ValueCallback2 {

    public final Activity activity;
    public final JsCallback callback;
    public final ShareContent info;
    public final Intent intent;

    public ShareCallback(Activity host, JsCallback jsCallback, Intent shareIntent, ShareContent params) {
        activity = host;
        callback = jsCallback;
        intent = shareIntent;
        info = params;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onValue(Object o) {
        List<File> files = (List<File>) o;
        ArrayList<Uri> uriList = new ArrayList<>(files.size());
        for (int i = 0; i < files.size(); i++) {
            File f = files.get(i);
            if (f == null) {
                // The image number is 1-based, so a null third file reports image 3, and nothing
                // is shared.
                FileChooser.showResult(activity, 1, "第 " + (i + 1) + " 张图片下载失败", callback, false);
                return;
            }
            uriList.add(Tools.toUri(activity, f));
        }
        // With an empty list, the Intent is launched without a stream or type being set here.
        if (!uriList.isEmpty()) {
            if (uriList.size() == 1) {
                Uri uri = uriList.get(0);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            } else {
                // Several files need the multiple action and an ArrayList of URIs, while a single
                // file keeps the Intent's existing action.
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.putExtra(Intent.EXTRA_STREAM, uriList);
            }
            intent.setType("image/jpeg");
        }
        ShareDialog.launchShare(intent, info.title, activity, callback);
    }
}
