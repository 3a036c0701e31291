package app.webview;

import android.os.Message;
import android.view.View;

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
        // Only hit types 0, 1 and 5 to 8 ask for the link. The answer arrives later as a message
        // to LongClickPositionHandler, not within this call.
        if (result != null) {
            switch (result.type) {
                case 0:
                case 1:
                case 5:
                case 6:
                case 7:
                case 8:
                    Message handlerMsg = new Message();
                    handlerMsg.setTarget(new LongClickHandler.LongClickPositionHandler(handler));
                    webView.requestFocusNodeHref(handlerMsg);
                    break;
                default:
                    break;
            }
        }
        // The long click is reported as not consumed.
        return false;
    }
}
