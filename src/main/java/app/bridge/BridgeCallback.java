/*
 * Adapts the plugin EventListener to the bridge, so each event's status, message and keep flag go
 * to FileChooser.sendResult together with the one stored JsCallback.
 */
package app.bridge;

import app.jsbridge.JsCallback;
import com.lt.plugin.EventListener;

public final class BridgeCallback extends EventListener {

    public final FileChooser bridge;
    public final JsCallback callback;

    public BridgeCallback(FileChooser bridge, JsCallback callback) {
        this.bridge = bridge;
        this.callback = callback;
    }

    /**
     * Forwards every event unchanged to bridge.sendResult, addressed to this callback.
     */
    @Override
    public void onEvent(int status, String msg, boolean keep) {
        bridge.sendResult(status, msg, callback, keep);
    }

}
