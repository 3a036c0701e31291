/*
 * Finds this app's installed APK and reads the APK comment through ApkReader, which is expected to
 * hold a flat JSON object. Its "channel" entry and the remaining entries become a ChannelInfo. The
 * channel and the extra map are sent back to the event listener as JSON with result code 0. If the
 * APK path is unknown, there is no comment, or the comment is not valid JSON, the result is an
 * empty channel and a null extra.
 */
package com.lt.plugin.walle;

import channel.ChannelInfo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.lt.plugin.EventListener;
import com.lt.plugin.PluginContext;
import com.lt.plugin.PluginMarker;
import com.lt.plugin.ResultSender;
import com.lt.plugin.Tools;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import apk.ApkReader;

public class Walle implements PluginMarker {
    public void info(JSONObject jsonObject, PluginContext context, EventListener eventListener) {
        Context application = context.getApplicationContext();
        String apkPath = null;

        // Any failure while asking for the application info is swallowed, which leaves apkPath
        // null and skips the whole APK read.
        try {
            ApplicationInfo applicationInfo = application.getApplicationInfo();
            if (applicationInfo != null) {
                apkPath = applicationInfo.sourceDir;
            }
        } catch (Throwable ignore) {
        }

        ChannelInfo channelInfo = null;
        if (!TextUtils.isEmpty(apkPath)) {
            File apk = new File(apkPath);

            Map<String, String> extra = null;
            try {
                // Only a JSONException is caught below. A null comment skips parsing and leaves
                // extra null.
                String comment = ApkReader.readComment(apk);
                if (comment != null) {
                    JSONObject json = new JSONObject(comment);
                    Iterator<String> keys = json.keys();
                    extra = new HashMap<>();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // Each value is read through getString, so for example the comment
                        // {"channel":"a","k":"v"} gives the map {channel=a, k=v}.
                        extra.put(key, json.getString(key));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                extra = null;
            }

            if (extra != null) {
                String channel = extra.get("channel");
                // The channel is taken out so that extra keeps only the other keys, here {k=v}. A
                // comment without "channel" gives a null channel.
                extra.remove("channel");
                channelInfo = new ChannelInfo(channel, 5, extra);
            }
        }

        String channel = "";
        Map<String, String> extra = null;
        if (channelInfo != null) {
            channel = (String) channelInfo.channel;
            extra = (Map<String, String>) channelInfo.extra;
        }
        Map<String, Object> result = new HashMap<>(2);
        result.put("channel", channel);
        result.put("extra", extra);


        ResultSender.send(0, Tools.toJson(result), eventListener, false);
    }
}
