/*
 * Asks the user to confirm a step and reports the answer through a Boolean callback, skipping the
 * dialog when no message resource is given. It also declares a no-argument callback type and a
 * holder for a JavaScript call's string arguments, its plugin context and a mutable index.
 */
package com.lt.plugin;

import android.content.Context;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import app.webview.ClickListener;
import app.webview.ConfirmClickListener;

import net.hangdeng.h5.R;

public final class AgreeDialogs {
    public static void showConfirm(final Context context, @StringRes final int confirm, final ValueCallback2<Boolean> callback) {
        // A zero resource id means there is no confirmation text, so the callback gets true at
        // once and no dialog is shown.
        if (confirm == 0) {
            callback.onValue(true);
        } else {
            new AlertDialog.Builder(context).setMessage(confirm)
                    .setCancelable(false)
                    .setPositiveButton(R.string.plugin_agree, new ConfirmClickListener(1, callback))
                    .setNegativeButton(android.R.string.cancel, new ClickListener(2, callback)).show();
        }
    }

    public interface Callback {
        void call();
    }

    public static final class JsCallArgs {
        public final String[] args;
        public final PluginContext owner;
        public int index;

        public JsCallArgs(PluginContext owner, String... args) {
            this.owner = owner;
            this.args = args;
        }
    }
}
