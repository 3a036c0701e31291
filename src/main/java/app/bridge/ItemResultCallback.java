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
    public final void onEvent(int status, String msg, boolean keep) {
        // The keep argument is ignored, and results always go out with keep false.
        this.bridge.chooser.sendResult(status, msg, this.callback, false);
    }
}
