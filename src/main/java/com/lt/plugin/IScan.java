package com.lt.plugin;

import android.graphics.Bitmap;

/** 扫码插件 (loaded as "Scan") */
public interface IScan {
    /** The text of the code in bitmap, or null. */
    String decode(Bitmap bitmap);

    /** The embedded scanner: the code it reads is opened as a scanned link. */
    void openScanner(PluginContext activity);
}
