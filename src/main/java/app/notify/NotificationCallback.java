/*
 * Packs three result handlers into one plugin callback, selected by kind. Kind 0 shows a
 * notification, kind 1 answers a file chooser's JavaScript callback with JSON, and any other value
 * finishes a file save that ran behind a progress dialog. The four-argument constructor always
 * sets kind 0, while the bridge constructor takes kind explicitly. With the bridge constructor,
 * secondary is a uuid string for kind 1 and a progress dialog otherwise. onResult reads the fields
 * and both arguments through casts, so constructor and caller must agree on those types.
 */
package app.notify;

import android.net.Uri;

import app.bridge.FileChooser;

import com.lt.plugin.EventListener;
import com.lt.plugin.PluginContext;
import com.lt.plugin.ResultCallback;
import com.lt.plugin.Tools;
import com.lt.plugin.notification.PNotification;

import dialog.ProgressDialog;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import model.NotificationData;

import app.jsbridge.JsCallback;

public final class NotificationCallback implements ResultCallback {
    public final int kind;
    public final Object owner;
    public final Object secondary;
    public final Object listener;

    public NotificationCallback(PNotification pluginNotification, NotificationData notificationData, PluginContext pluginContext, EventListener eventListener) {
        this.kind = 0;
        this.owner = notificationData;
        this.secondary = pluginContext;
        this.listener = eventListener;
    }

    @Override
    public final void onResult(Object first, Serializable second) {
        switch (kind) {
            case 0: {
                NotificationData notificationData = (NotificationData) owner;
                PluginContext pluginContext = (PluginContext) secondary;
                EventListener eventListener = (EventListener) listener;
                PNotification.showNotification(notificationData, pluginContext, eventListener);
                break;
            }
            case 1: {
                FileChooser.Bridge bridge = (FileChooser.Bridge) owner;
                String uuid = (String) secondary;
                JsCallback jsCallback = (JsCallback) listener;
                String result = (String) first;
                Exception ex = (Exception) second;
                JSONObject jsonObject;
                try {
                    // Falls back to an empty object when an exception arrived, when the result is
                    // null or blank, or when it fails to parse below, so a reply carrying the code
                    // still goes out.
                    if (ex != null || result == null || result.trim().isEmpty())
                        jsonObject = new JSONObject();
                    else
                        jsonObject = new JSONObject(result);
                } catch (JSONException unused) {
                    jsonObject = new JSONObject();
                }
                try {
                    jsonObject.put("code", uuid);
                    bridge.chooser.sendResult(0, jsonObject.toString(), jsCallback, false);
                } catch (Exception unused) {
                }
                break;
            }
            default: {
                Uri uri = (Uri) first;
                FileChooser.Bridge bridge = (FileChooser.Bridge) owner;
                ProgressDialog progressDialog = (ProgressDialog) secondary;
                JsCallback jsCallback = (JsCallback) listener;
                FileChooser chooser = bridge.chooser;
                // The dialog is dismissed before the null check so it closes on failure too; the
                // status sent reflects only whether a Uri arrived.
                progressDialog.dismiss();
                if (uri != null) {
                    Tools.saveFile(chooser.view.getContext(), uri);
                }
                FileChooser.sendStatus(chooser, uri != null, jsCallback);
                break;
            }
        }
    }

    public NotificationCallback(FileChooser.Bridge bridge, Object secondary, JsCallback jsCallback, int kind) {
        this.kind = kind;
        this.owner = bridge;
        this.secondary = secondary;
        this.listener = jsCallback;
    }
}
