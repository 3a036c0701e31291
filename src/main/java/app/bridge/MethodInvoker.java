/*
 * Runnable that calls one reflected bridge method with its JSON params and JavaScript callback.
 * Any exception, including one thrown inside the invoked method, is reported to that callback as
 * status 99 with its message.
 */
package app.bridge;

import java.lang.reflect.Method;

import org.json.JSONObject;

import app.jsbridge.JsCallback;

public final class MethodInvoker implements Runnable {
    public final FileChooser bridge;
    public final Method method;
    public final JSONObject params;
    public final JsCallback callback;

    public MethodInvoker(FileChooser bridge, Method method, JSONObject params, JsCallback callback) {
        this.bridge = bridge;
        this.method = method;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            // The inner Bridge is created on first use and then reused by every later call on this
            // FileChooser.
            if (bridge.bridge == null) bridge.bridge = bridge.new Bridge();
            // 通过反射来调用
            method.invoke(bridge.bridge, params, callback);
        } catch (Exception e) {
            bridge.sendResult(99, e.getMessage(), callback, false);
            e.printStackTrace();
        }
    }
}
