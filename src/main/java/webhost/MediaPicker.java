package webhost;

import android.content.Intent;
import android.net.Uri;

import com.lt.plugin.PluginContext;

import bridge.PermissionRequester;

/**
 * The system picker for the page's file inputs and uploads. flags: 1 offers the camera, 2 images,
 * 4 audio, 8 video; no media flag picks any file.
 */
public final class MediaPicker {
    public interface FileChooserCallback {
        /** null when the user picked nothing. */
        void onFileChosen(Uri[] uris);
    }

    public static void open(PluginContext context, int flags, Intent intent, FileChooserCallback callback) {
        PermissionRequester requester = new PermissionRequester(context, flags, intent);
        requester.listener = value -> callback.onFileChosen((Uri[]) value);
        requester.request();
    }

    /** The MIME types the flags allow; intent's own type when no media flag is set. */
    public static String[] mimeTypes(int flags, Intent intent) {
        StringBuilder types = new StringBuilder();
        if ((flags & 2) != 0) types.append("image/*,");
        if ((flags & 8) != 0) types.append("video/*,");
        if ((flags & 4) != 0) types.append("audio/*,");
        if (types.length() == 0) {
            String type = intent != null ? intent.getType() : null;
            return new String[]{type == null || type.isEmpty() ? "*/*" : type};
        }
        return types.toString().split(",");
    }

}
