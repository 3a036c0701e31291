/*
 * Opens PhotoViewer with the photo options serialised to JSON. When there are no items, it shows a
 * toast instead and starts nothing.
 */
package com.lt.plugin.photoview;

import android.content.Context;
import android.content.Intent;

import com.lt.plugin.IPhotoView;
import com.lt.plugin.Tools;

import java.util.List;

public class PPhotoView implements IPhotoView {

    @Override
    public final void openViewer(Context context, PhotoOptions photoOptions) {
        if (context == null) return;
        List<PhotoItem> items = photoOptions.items;
        if (items == null || items.size() == 0) {
            Tools.showToast(context, "No photo item to show");
            return;
        }

        Intent intent = new Intent(context, PhotoViewer.class);
        // This key must match the one PhotoViewer reads back in onCreate.
        intent.putExtra("com.lt.plugin.K_OPTION", Tools.toJson(photoOptions));
        context.startActivity(intent);
    }
}
