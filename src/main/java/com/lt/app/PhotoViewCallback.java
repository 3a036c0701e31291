/*
 * Turns a JSON string received as a callback value into photo viewer options and opens them in the
 * photo view plugin. Entries without a usable "url" are dropped, and nothing opens when none
 * remain. Screen orientation, saving and sharing come from app config flags, not from the JSON. A
 * missing plugin shows a toast instead.
 */
package com.lt.app;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.lt.plugin.IPhotoView;
import com.lt.plugin.ResultSender;
import com.lt.plugin.Tools;

import java.util.ArrayList;

import model.AppConfig;

import net.hangdeng.h5.R;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PhotoViewCallback implements ValueCallback {

    public final AppConfig settings;
    public final Context context;

    public PhotoViewCallback(AppConfig config, Context context) {
        this.settings = config;
        this.context = context;
    }

    @Override
    public final void onReceiveValue(Object o) {
        String value = (String) o;
        AppConfig settings = this.settings;

        // A null or empty value does nothing.
        if (!TextUtils.isEmpty(value)) {
            try {
                JSONObject json = new JSONObject(value);
                JSONArray array = json.optJSONArray("items");

                // A missing or empty "items" array returns without opening the viewer.
                if (array == null || array.length() == 0) return;

                IPhotoView.PhotoOptions options = new IPhotoView.PhotoOptions();
                // The capacity is only a hint; the final count can be smaller because entries with
                // an empty url are skipped.
                options.items = new ArrayList(array.length());

                for (int i = 0; i < array.length(); i++) {
                    JSONObject temp = array.optJSONObject(i);
                    String url = temp.optString("url");
                    if (!TextUtils.isEmpty(url)) {
                        IPhotoView.PhotoItem item = new IPhotoView.PhotoItem();
                        item.url = url;
                        options.items.add(item);
                    }
                }

                // For items [{"url":""},{"url":"a"}] one item survives; if every url is empty,
                // nothing opens.
                if (options.items.size() == 0) return;
                // optString yields "" when "share_text" is absent.
                options.share_text = json.optString("share_text");

                // Stays 0 unless a flag is set; flag 28 is checked first, so with both 28 and 29
                // enabled the result is 1.
                int orientation = 0;
                if (settings.isEnabled(28)) {
                    orientation = 1;
                } else if (settings.isEnabled(29)) {
                    orientation = 2;
                }

                options.screenOrientation = orientation;
                options.save = settings.isEnabled(25);
                options.share = settings.isEnabled(26);

                // The plugin is loaded by class name and is null when it can't be loaded.
                IPhotoView plugin = (IPhotoView) ResultSender.loadPlugin("com.lt.plugin.photoview.PPhotoView");

                if (plugin == null) {
                    Tools.showToast(context, R.string.no_plugin);
                } else {
                    plugin.openViewer(context, options);
                }
            } catch (Exception e) {
                // Any JSON or other failure is printed and swallowed, so the viewer just doesn't
                // open.
                e.printStackTrace();
            }
        }
    }
}
