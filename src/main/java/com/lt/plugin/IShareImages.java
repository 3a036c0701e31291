/*
 * Contract of a plug-in that shares several images with one text.
 */
package com.lt.plugin;

import android.content.Context;

import java.util.List;

/** 多图分享插件 */
public interface IShareImages {
    void share(Context context, List<String> images, String text);
}
