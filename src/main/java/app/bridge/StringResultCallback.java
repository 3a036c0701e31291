/*
 * Passes a plugin's string value to the bridge's deliver method, together with the JS callback and
 * the request's needResult flag, both forwarded unchanged.
 */
package app.bridge;

public final class StringResultCallback implements com.lt.plugin.ValueCallback2 {
    public final FileChooser.Bridge parentCallback;
    public final model.ResultRequest request;
    public final app.jsbridge.JsCallback resultSink;

    public StringResultCallback(FileChooser.Bridge bridge, model.ResultRequest resultRequest, app.jsbridge.JsCallback jsCallback) {
        this.parentCallback = bridge;
        this.request = resultRequest;
        this.resultSink = jsCallback;
    }

    @Override
    public final void onValue(Object o) {
        // A null value is forwarded as null; the cast does not fail on it.
        String result = (String) o;
        FileChooser.Bridge bridge = parentCallback;
        boolean needResult = request.needResult;
        bridge.deliver(result, resultSink, needResult);
    }
}
