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

/**
 * ValueCallback with two behaviours selected by id. The four fields are cast according to id.
 */
public final class ContextMenuValueCallback implements ValueCallback {
    public final int id;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public ContextMenuValueCallback(Object obj, Object obj2, Object obj3, Object obj4, int i) {
        this.id = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
        this.fourth = obj4;
    }

    @Override // android.webkit.ValueCallback
    public final void onReceiveValue(Object obj) {
        switch (this.id) {
            case 0:
                LongClickHandler.LongClickPositionHandler longClickPositionHandler = (LongClickHandler.LongClickPositionHandler) this.first;
                String str = (String) this.second;
                String str2 = (String) this.third;
                String str3 = (String) this.fourth;
                String str4 = (String) obj;
                longClickPositionHandler.getClass();
                // An empty or unparsable page answer leaves the hit-test values unchanged, and the
                // menu is still shown.
                if (!TextUtils.isEmpty(str4)) {
                    try {
                        JSONObject jSONObject = new JSONObject(str4);
                        // Values from the hit test win. The page result only fills the gaps, with
                        // "i" as the image source and "t" as the title.
                        if (TextUtils.isEmpty(str)) {
                            str = jSONObject.optString("i");
                        }
                        if (TextUtils.isEmpty(str2)) {
                            str2 = jSONObject.optString("t");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                LongClickHandler.showLongClickMenu(longClickPositionHandler.owner, str3, str, str2);
                return;
            default:
                BitmapLoader bitmapLoader = (BitmapLoader) this.first;
                Context context = (Context) this.second;
                File file = (File) this.third;
                ResultCallback resultCallback = (ResultCallback) this.fourth;
                // The JsEvaluator runs on the main thread 1200 ms after this value arrives.
                new Handler(Looper.getMainLooper()).postDelayed(new JsEvaluator(bitmapLoader, context, file, resultCallback), 1200L);
                return;
        }
    }
}
