/*
 * Forwards a code and message unchanged to the chooser's sendResult for the stored JS callback.
 * Both kind branches make the same call, so kind does not change what is sent.
 */
package app.bridge;

public final class IndexedCallback {
    public final int kind;
    public final FileChooser.Bridge owner;
    public final app.jsbridge.JsCallback resultSink;

    public IndexedCallback(FileChooser.Bridge bridge, app.jsbridge.JsCallback sink, int kindValue) {
        this.kind = kindValue;
        this.owner = bridge;
        this.resultSink = sink;
    }

    public final void dispatch(int code, String message) {
        switch (kind) {
            case 0:
                owner.chooser.sendResult(code, message, resultSink, false);
                return;
            default:
                owner.chooser.sendResult(code, message, resultSink, false);
                return;
        }
    }
}
