/*
 * Routes one value callback to one of three handlers, chosen by the selector set at construction.
 * target and extra hold that handler's inputs and are cast only when a value arrives, so a
 * selector paired with the wrong objects fails with a ClassCastException at delivery rather than
 * at construction.
 */
package com.lt.plugin;

import android.content.Context;
import android.net.Uri;

import java.io.File;

import flow.FlowHandler;
import app.jsbridge.JsCallback;
import app.bridge.FileChooser;

public final class DispatchingCallback implements ValueCallback2 {
    public final int selector;
    public final Object target;
    public final Object extra;

    public DispatchingCallback(Object target, int selector, Object extra) {
        this.selector = selector;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void onValue(Object result) {
        switch (selector) {
            case 0: {
                IntentFactory factory = (IntentFactory) target;
                PluginContext context = (PluginContext) extra;
                File file = (File) result;
                if (file != null) {
                    // A chosen file is delivered as a one-element URI array, and no file delivers
                    // null.
                    factory.deliverResult(new Uri[]{Tools.toUri(context, file)});
                } else {
                    factory.deliverResult(null);
                }
                return;
            }
            case 1:
                ResultSender.applyAgreement((Context) target, (Boolean) result, (FlowHandler) extra);
                return;
            default:
                // Every selector other than 0 or 1 ends here, and the status sent is true exactly
                // when a non-null result arrived.
                FileChooser.sendStatus(((FileChooser.Bridge) target).chooser, result != null, (JsCallback) extra);
                return;
        }
    }
}
