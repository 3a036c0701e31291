/*
 * Finishes a pending save once a permission result arrives. If permission is granted, it writes
 * the held data to the Uri through Tools; otherwise it reports null to the callback. type decides
 * how data is read: 0 means a byte array, and any other value means a Bitmap.
 */
package com.lt.plugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public final class SaveCallback implements PluginContext.PermissionCallback {
    public final int type;
    public final ValueCallback2 callback;
    public final Uri uri;
    public final Object data;
    public final Context context;

    public SaveCallback(Context context, Object data, Uri uri, ValueCallback2 callback, int type) {
        this.type = type;
        this.context = context;
        this.data = data;
        this.uri = uri;
        this.callback = callback;
    }

    @Override
    public void onPermission(boolean granted) {
        // data must match type, or the cast throws ClassCastException.
        switch (type) {
            case 0: {
                byte[] bytes = (byte[]) data;
                // When denied, a non-null callback receives null. When granted, callback is passed
                // on even if null.
                if (granted) Tools.saveBytes(context, bytes, uri, callback);
                else if (callback != null) callback.onValue(null);
                break;
            }
            default: {
                Bitmap bitmap = (Bitmap) data;
                if (granted) Tools.saveBitmap(context, bitmap, uri, callback);
                else if (callback != null) callback.onValue(null);
                break;
            }
        }
    }
}
