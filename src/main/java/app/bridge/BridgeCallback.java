package app.bridge;

import app.web.JsCallback;
import com.lt.plugin.EventListener;

public final class BridgeCallback extends EventListener {

    public final FileChooser bridge;
    public final JsCallback callback;

    public BridgeCallback(FileChooser b, JsCallback c) {
        super();
        bridge = b;
        callback = c;
    }

    /**
     * Forwards every event unchanged to bridge.respond, addressed to this callback.
     */
    @Override
    public void onEvent(int status, String msg, boolean flag) {
        bridge.respond(status, msg, callback, flag);
    }

}
