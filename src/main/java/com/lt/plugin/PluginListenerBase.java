/*
 * Default listener handling that only acknowledges. Both methods send code 0 with an empty result,
 * and keep is true only when setting a listener.
 */
package com.lt.plugin;

import org.json.JSONObject;

public abstract class PluginListenerBase {
    public void removeListener(JSONObject args, PluginContext context, EventListener func) {
        ResultSender.send(0, "", func, false);
    }

    public void setListener(JSONObject args, PluginContext context, EventListener func) {
        ResultSender.send(0, "", func, true);
    }
}
