/*
 * Forwards JavaScript messages from the page to the web delegate of the hosting activity.
 */
package app.webview;

import com.lt.app.ForceDarkActivity;

import web.BitmapLoader;

public final class JsBridgeHandler extends BaseBridgeHandler {
    public final WebController owner;

    public JsBridgeHandler(WebController webController, BitmapLoader bridgeHost, FileChooser fileChooser) {
        super(bridgeHost, fileChooser);
        this.owner = webController;
    }

    @Override
    public void onJsMessage(String message) {
        BitmapLoader webView = this.owner.webView;
        // Messages are dropped when the WebView's context is not a ForceDarkActivity.
        if (webView.getContext() instanceof ForceDarkActivity) {
            ((ForceDarkActivity) webView.getContext()).getWebDelegate().handleJsMessage(message);
        }
    }
}
