package app.bridge;

import com.lt.plugin.EventListener;

import app.jsbridge.JsCallback;

/**
 * Forwards an item result to the chooser.
 */
public final class ItemResultCallback extends EventListener {
    public final FileChooser.Bridge bridge;
    public final JsCallback callback;

    public ItemResultCallback(FileChooser.Bridge bridge, JsCallback callback) {
        super();
        this.bridge = bridge;
        this.callback = callback;
    }

    @Override
    public final void onEvent(int status, String uri, boolean locked) {
        // The locked argument is ignored, and results always go out with the flag false.
        this.bridge.chooser.sendResult(status, uri, this.callback, false);
    }
}
