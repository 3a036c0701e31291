/*
 * Starts link extraction on a long press inside the web view. For hit types that may be a link or
 * an image, it sends requestFocusNodeHref a Message targeted at a LongClickPositionHandler
 * wrapping the shared LongClickHandler. Other hit types and a null hit result are ignored.
 */
package app.webview;

import android.os.Message;
import android.view.View;
import android.webkit.WebView;

import web.BitmapLoader;

/**
 * 长按链接或图片时请求焦点节点的链接
 *
 */
public final class LongClickHitTestListener implements View.OnLongClickListener {
    public final LongClickHandler handler;

    public LongClickHitTestListener(LongClickHandler handler) {
        this.handler = handler;
    }

    @Override
    public final boolean onLongClick(View v) {
        BitmapLoader webView = handler.view;
        BitmapLoader.HitTestResult result = webView.getLTHitTestResult();
        // Only unknown, link and image hits ask for the link. The answer arrives later as a message
        // to LongClickPositionHandler, not within this call.
        if (result != null) {
            switch (result.type) {
                case WebView.HitTestResult.UNKNOWN_TYPE:
                case WebView.HitTestResult.ANCHOR_TYPE:
                case WebView.HitTestResult.IMAGE_TYPE:
                case WebView.HitTestResult.IMAGE_ANCHOR_TYPE:
                case WebView.HitTestResult.SRC_ANCHOR_TYPE:
                case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                    Message handlerMsg = new Message();
                    handlerMsg.setTarget(new LongClickHandler.LongClickPositionHandler(handler));
                    webView.requestFocusNodeHref(handlerMsg);
                    break;
                default:
                    break;
            }
        }
        // Returning false leaves the long click unconsumed, so the view's own long-press handling
        // still runs.
        return false;
    }
}
