/*
 * Gets media permission, and camera permission when asked for, then opens a system chooser for
 * content with an optional capture entry, and reports the chosen URIs to listener. request checks
 * a remembered consent flag. It either goes straight to proceed or asks for permissions through
 * the PluginContext with a ChoiceCallback. proceed builds the picking intent, installs a one-shot
 * activity-result listener on the activity and starts it. onPicked turns the result into a Uri
 * array. context must be a PluginContext, as both request and proceed cast it.
 */
package bridge;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.lt.app.App;
import com.lt.plugin.PluginContext;
import com.lt.plugin.Tools;

import java.io.File;
import java.util.ArrayList;

import app.webview.ChoiceCallback;
import webhost.MediaPicker;

/**
 * Gets the media permissions (asked once, remembered as "file_choose_agreed"), then starts the
 * picker; listener gets the chosen Uri[] or null.
 */
public final class PermissionRequester {
    /**
     * The result listener compares against this code, so results of other activities started by
     * the same activity are ignored.
     */
    public static final int REQUEST_CODE = 5173;
    public final Context context;
    public final int flags;
    public final Intent intent;
    public Listener listener;
    public Uri captureUri;

    public interface Listener {
        void onResult(Object value);
    }

    public PermissionRequester(Context context, int flags, Intent intent) {
        this.context = context;
        this.flags = flags;
        this.intent = intent;
    }

    public void request() {
        SharedPreferences prefs = App.prefs();
        // Once this pref is true, no permission is asked again, whatever flags this call has.
        if (prefs.getBoolean("file_choose_agreed", false)) {
            proceed();
            return;
        }
        ArrayList<String> permissions = new ArrayList<>();
        // From API 33, per-media read permissions replace READ_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.READ_MEDIA_IMAGES);
            permissions.add(Manifest.permission.READ_MEDIA_VIDEO);
        } else {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        // Flag bit 1 means capture is offered, so camera permission is requested as well.
        if ((flags & 1) != 0) {
            permissions.add(Manifest.permission.CAMERA);
        }
        ((PluginContext) context).requestPermissions(new ChoiceCallback(this, 2, prefs), permissions.toArray(new String[0]));
    }

    /** Starts the picker, with a camera choice when flag 1 is set. */
    public void proceed() {
        PluginContext activity = (PluginContext) context;
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        String[] types = MediaPicker.mimeTypes(flags, intent);
        pick.setType(types.length == 1 ? types[0] : "*/*");
        if (types.length > 1) {
            pick.putExtra(Intent.EXTRA_MIME_TYPES, types);
        }
        if (intent != null && intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)) {
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        Intent chooser = Intent.createChooser(pick, null);
        if ((flags & 1) != 0) {
            // Video is captured only when bit 8 is set and bit 2 is not. For example, flags 9
            // (1|8) records capture.mp4, while flags 11 (1|2|8) takes capture.jpg.
            boolean video = (flags & 8) != 0 && (flags & 2) == 0;
            File file = Tools.getCacheFile(context, video ? "capture.mp4" : "capture.jpg");
            captureUri = Tools.toUri(context, file);
            Intent capture = new Intent(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
            capture.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
            capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{capture});
        }
        // The listener clears itself before handling, so a matching result is delivered once;
        // results with other codes leave it installed.
        activity.activityResultListener = (requestCode, resultCode, data) -> {
            if (requestCode == REQUEST_CODE) {
                activity.activityResultListener = null;
                onPicked(resultCode, data);
            }
        };
        activity.startActivityForResult(chooser, REQUEST_CODE);
    }

    public void onPicked(int resultCode, Intent data) {
        Uri[] uris = null;
        // Any result code other than RESULT_OK, such as the user backing out, yields null.
        if (resultCode == android.app.Activity.RESULT_OK) {
            // Multiple selection arrives as clip data and is checked first. A single pick comes
            // from getData. When neither is present, the result is taken to be the capture file at
            // captureUri.
            if (data != null && data.getClipData() != null) {
                uris = new Uri[data.getClipData().getItemCount()];
                for (int i = 0; i < uris.length; i++) {
                    uris[i] = data.getClipData().getItemAt(i).getUri();
                }
            } else if (data != null && data.getData() != null) {
                uris = new Uri[]{data.getData()};
            } else if (captureUri != null) {
                uris = new Uri[]{captureUri};
            }
        }
        // With no listener the result is dropped.
        if (listener != null) {
            listener.onResult(uris);
        }
    }
}
