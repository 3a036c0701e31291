package app.bridge;

import app.jsbridge.JsCallback;

/**
 * Delivers one message to a JsCallback when run, typically posted to another thread. Send failures
 * are only logged, so run never throws.
 */
public final class Notifier implements Runnable {

    public final String message;
    public final JsCallback callback;
    public final boolean flag;

    public Notifier(String message, JsCallback callback, boolean f) {
        this.callback = callback;
        this.message = message;
        flag = f;
    }

    @Override
    public void run() {
        JsCallback c = callback;
        String m = message;
        boolean f = flag;
        try {
            c.send(m, f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
