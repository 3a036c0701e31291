/*
 * Passes each string value to QrResultHandler as message what 0 with the string as obj, moving the
 * result onto that handler's thread.
 */
package app.webview;

public final class HandlerForwarder implements com.lt.plugin.ValueCallback2 {

    public final LongClickHandler.QrResultHandler handler;

    public HandlerForwarder(LongClickHandler.QrResultHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onValue(Object value) {
        this.handler.obtainMessage(0, (String) value).sendToTarget();
    }
}
