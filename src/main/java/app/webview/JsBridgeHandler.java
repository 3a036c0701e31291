package app.webview;

import com.lt.app.ForceDarkActivity;

import web.BitmapLoader;

public final class JsBridgeHandler extends BaseBridgeHandler {
    public final WebController owner;

    public JsBridgeHandler(WebController webController, BitmapLoader bridgeHost, FileChooser fileChooser) {
        super(bridgeHost, fileChooser);
        this.owner = webController;
    }

    /**
     * Messages are forwarded only when the web view's context is a ForceDarkActivity. In any other
     * context they are dropped.
     */
    @Override
    public void onJsMessage(String str) {
        BitmapLoader bitmapLoader = this.owner.webView;
        if (bitmapLoader.getContext() instanceof ForceDarkActivity) {
            ((ForceDarkActivity) bitmapLoader.getContext()).getWebDelegate().handleJsMessage(str);
        }
    }
}
