/*
 * Receives values from WebView script evaluation for two uses, chosen by kind. Kind 0 stores the
 * trimmed text in a ShareResult, or its fallback when the text is empty, and notifies the share
 * listener. Other kinds give the result to a ValueCallback2, with string literals unquoted, or,
 * without a callback, pass non-empty results to the ScriptHost.
 */
package app.bridge;

import android.text.TextUtils;
import android.webkit.ValueCallback;

import app.web.ScriptHost;

public final class ValueReceiver implements ValueCallback {
    public final Object first;
    public final Object second;
    public final int kind;

    public ValueReceiver(Object f, int k, Object s) {
        kind = k;
        first = f;
        second = s;
    }

    @Override
    public void onReceiveValue(Object e) {
        switch (kind) {
            case 0: {
                final ShareDialog.ShareResult result = (ShareDialog.ShareResult) first;
                final ShareDialog.ShareDialogListener listener = (ShareDialog.ShareDialogListener) second;
                String content = (String) e;
                // A null result counts as empty, so the fallback text is used.
                if (content == null) content = "";
                content = content.trim();
                result.text = TextUtils.isEmpty(content) ? result.fallback : content;
                listener.onShareComplete(result);
                break;
            }
            default: {
                final ScriptHost host = (ScriptHost) first;
                final com.lt.plugin.ValueCallback2 callback = (com.lt.plugin.ValueCallback2) second;
                String content = (String) e;
                // Example: the result "say \"hi\"" arrives with its quotes, and the callback
                // receives say "hi". A result without surrounding quotes is passed unchanged.
                if (callback != null) {
                    // strip the quotes of a returned string literal and unescape it
                    callback.onValue(content != null && content.startsWith("\"") && content.endsWith("\"")
                            ? content.substring(1, content.length() - 1).replaceAll("\\\\\\\\", "\\\\")
                            .replaceAll("\\\\\"", "\"") : content);
                } else if (!TextUtils.isEmpty(content) && !"null".equals(content) && !"undefined".equals(content)) {
                    // Without a callback, the host sees only results that are not empty, null or
                    // undefined.
                    host.onScriptValue(content);
                }
                break;
            }
        }
    }
}
