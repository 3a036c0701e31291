/*
 * Runnable that sends one message with its keep flag to a JavaScript callback, so the send can be
 * posted to another thread. Any exception from send is printed and dropped.
 */
package app.bridge;

import app.jsbridge.JsCallback;

public final class Notifier implements Runnable {

    public final String message;
    public final JsCallback callback;
    public final boolean keep;

    public Notifier(String message, JsCallback callback, boolean keep) {
        this.callback = callback;
        this.message = message;
        this.keep = keep;
    }

    @Override
    public void run() {
        try {
            callback.send(message, keep);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
