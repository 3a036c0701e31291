/*
 * Opens the system content picker from a PluginContext. It registers itself as that activity's
 * result listener and hands the chosen URIs to result. The listener is cleared once request code
 * 233 answers. A multi-item pick arrives as ClipData and a single pick through getData; a cancel
 * or an empty answer gives null. parseMediaTypes separately turns an accept list into the image,
 * video and audio kinds it names.
 */
package com.lt.plugin;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.ArrayList;

/** 选择图片/文件: 打开系统选择器并把结果交给回调 */
public final class IntentFactory implements PluginContext.ActivityResultListener {
    public static final int REQUEST_CODE = 233;
    public final ValueCallback2<Uri[]> result;
    public PluginContext activity;

    public enum MediaType { Image, Video, Audio }

    public IntentFactory(ValueCallback2<Uri[]> result) {
        this.result = result;
    }

    /** Opens the image picker; the chosen image (or null) goes to the callback. */
    public void launch(PluginContext activity) {
        this.activity = activity;
        // This replaces any listener already on the activity, since that field holds only one at a
        // time.
        activity.activityResultListener = this;
        activity.startActivityForResult(createIntent("image/*"), REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes leave the listener in place, so they do not end this
        // pick.
        if (requestCode != REQUEST_CODE) return;
        activity.activityResultListener = null;
        Uri[] uris = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            // An empty clip falls back to getData.
            if (clip != null && clip.getItemCount() > 0) {
                uris = new Uri[clip.getItemCount()];
                for (int i = 0; i < uris.length; i++) uris[i] = clip.getItemAt(i).getUri();
            } else if (data.getData() != null) {
                uris = new Uri[]{data.getData()};
            }
        }
        deliverResult(uris);
    }

    public void deliverResult(Uri[] uris) {
        result.onValue(uris);
    }

    /** A picker of openable files of type mime (empty: any). */
    public static Intent createIntent(String mime) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(TextUtils.isEmpty(mime) ? "*/*" : mime);
        return intent;
    }

    /** The media kinds an accept list ("image/*,.mp4;audio/mpeg") names. */
    public static ArrayList<MediaType> parseMediaTypes(String acceptTypes) {
        ArrayList<MediaType> list = new ArrayList<>(3);
        if (TextUtils.isEmpty(acceptTypes)) return list;
        for (String t : acceptTypes.split("[,;\\s]+")) {
            t = t.trim().toLowerCase();
            if (t.startsWith(".")) {
                String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(t.substring(1));
                // An extension the platform cannot map to a MIME type is skipped.
                if (mime == null) continue;
                t = mime;
            }
            MediaType type = t.startsWith("image/") ? MediaType.Image : t.startsWith("video/") ? MediaType.Video
                    : t.startsWith("audio/") ? MediaType.Audio : null;
            // Each kind is added once, in first-seen order; a type such as text/plain adds
            // nothing.
            if (type != null && !list.contains(type)) list.add(type);
        }
        return list;
    }
}
