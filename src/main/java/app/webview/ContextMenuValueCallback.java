/*
 * Receives the result of a WebView JavaScript evaluation and routes it by id. Id 0 takes the JSON
 * from the long-press hit test, fills in a missing image source or title, and opens the long-click
 * menu. Any other id schedules a JsEvaluator on the main thread 1.2 seconds later. The four
 * generic fields hold each branch's arguments and are cast in place, so the creator must pass them
 * in the order the branch reads them.
 */
package app.webview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.lt.plugin.JsEvaluator;
import com.lt.plugin.ResultCallback;

import java.io.File;

import org.json.JSONObject;

import web.BitmapLoader;

public final class ContextMenuValueCallback implements ValueCallback {
    public final int id;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public ContextMenuValueCallback(Object first, Object second, Object third, Object fourth, int id) {
        this.id = id;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final void onReceiveValue(Object value) {
        switch (this.id) {
            case 0:
                LongClickHandler.LongClickPositionHandler longClickPositionHandler = (LongClickHandler.LongClickPositionHandler) this.first;
                String src = (String) this.second;
                String title = (String) this.third;
                String url = (String) this.fourth;
                String answer = (String) value;
                // An empty answer, or one that fails to parse, leaves src and title as passed in,
                // and the menu is still requested; showLongClickMenu may then return without a
                // menu if neither url nor src is known.
                if (!TextUtils.isEmpty(answer)) {
                    try {
                        JSONObject json = new JSONObject(answer);
                        // Page values only replace empty ones: an src already given by the message
                        // is kept even if the JSON has an "i" value. The JSON's "a" link is not
                        // read, so url always comes from the caller.
                        if (TextUtils.isEmpty(src)) {
                            src = json.optString("i");
                        }
                        if (TextUtils.isEmpty(title)) {
                            title = json.optString("t");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                LongClickHandler.showLongClickMenu(longClickPositionHandler.owner, url, src, title);
                return;
            default:
                BitmapLoader bitmapLoader = (BitmapLoader) this.first;
                Context context = (Context) this.second;
                File file = (File) this.third;
                ResultCallback resultCallback = (ResultCallback) this.fourth;
                // The 1200 ms delay runs on the main looper, whatever thread delivered the value.
                new Handler(Looper.getMainLooper()).postDelayed(new JsEvaluator(bitmapLoader, context, file, resultCallback), 1200L);
                return;
        }
    }
}
