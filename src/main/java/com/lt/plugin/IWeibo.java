/*
 * Contract of a plug-in that sends a titled link with text.
 */
package com.lt.plugin;

import android.content.Context;

/** 微博分享插件 */
public interface IWeibo {
    void send(Context context, String title, String url, String text);
}
