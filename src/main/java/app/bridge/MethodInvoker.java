package app.bridge;

import java.lang.reflect.Method;

import org.json.JSONObject;

import app.jsbridge.JsCallback;

public final class MethodInvoker implements Runnable {
    public final FileChooser bridge;
    public final Method method;
    public final JSONObject params;
    public final JsCallback callback;

    public MethodInvoker(FileChooser b, Method m, JSONObject p, JsCallback c) {
        bridge = b;
        method = m;
        params = p;
        callback = c;
    }

    @Override
    public void run() {
        FileChooser b = bridge;
        Method m = method;
        JSONObject p = params;
        JsCallback c = callback;
        try {
            // The bridge is created on the first call and reused afterwards.
            if (b.bridge == null) b.bridge = b.new Bridge();
            // 通过反射来调用
            m.invoke(b.bridge, p, c);
        } catch (Exception e) {
            // Every failure is reported with status 99. Exceptions thrown by the invoked method
            // arrive wrapped by reflection, so the message may be null.
            b.sendResult(99, e.getMessage(), c, false);
            e.printStackTrace();
        }
    }
}
