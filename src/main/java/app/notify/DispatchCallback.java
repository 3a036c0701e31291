/*
 * Adapts a plugin result callback to one of several targets, chosen by the kind fixed at
 * construction. Each onResult casts the stored target and its two arguments to the types that kind
 * expects and forwards them. Any kind other than 0 to 3 takes the default branch. The casts are
 * unchecked, so the caller must pair kind, target and argument types correctly, or a
 * ClassCastException follows.
 */
package app.notify;

import app.bridge.IndexedCallback;
import app.bridge.WeChatAuthCallback;

import com.lt.plugin.EventListener;
import com.lt.plugin.ResultCallback;
import com.lt.plugin.ResultSender;

import dialog.ProgressDialog;

import java.io.Serializable;

public final class DispatchCallback implements ResultCallback {
    public final int kind;
    public final Object target;

    public DispatchCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onResult(Object a, Serializable b) {
        switch (kind) {
            case 0: {
                EventListener listener = (EventListener) target;
                ResultSender.sendBoolean((Boolean) a, listener);
                break;
            }
            case 1: {
                ProgressDialog progressDialog = (ProgressDialog) target;
                // Both values arrive as Long byte counts and are scaled to kibibytes so they fit
                // the dialog's int range; for example, 3,145,728 bytes becomes 3072.
                progressDialog.setMax((int) ((long) (Long) b / 1024L));
                progressDialog.setProgress((int) ((long) (Long) a / 1024L));
                break;
            }
            case 2: {
                IndexedCallback bridgeHandler = (IndexedCallback) target;
                bridgeHandler.dispatch((Integer) a, (String) b);
                break;
            }
            case 3: {
                IndexedCallback indexedCallback = (IndexedCallback) target;
                indexedCallback.dispatch((Integer) a, (String) b);
                break;
            }
            default: {
                WeChatAuthCallback callback = (WeChatAuthCallback) target;
                callback.onLoginResult((Integer) a, (String) b);
                break;
            }
        }
    }
}
