package app.bridge;

import com.lt.plugin.ValueCallback2;

import app.jsbridge.JsCallback;

/**
 * Forwards a string result to the chooser with status 0.
 */
public final class StringCallback implements ValueCallback2 {
    public final FileChooser.Bridge parent;
    public final JsCallback listener;
    public final boolean keep;

    public StringCallback(FileChooser.Bridge parent, JsCallback listener, boolean keep) {
        this.parent = parent;
        this.listener = listener;
        this.keep = keep;
    }

    @Override
    public final void onValue(Object obj) {
        // A null result passes this cast, but any other non-string type throws.
        String result = (String) obj;
        // Status is always 0 here, and keep is passed through unchanged.
        this.parent.chooser.sendResult(0, result, this.listener, this.keep);
    }
}
