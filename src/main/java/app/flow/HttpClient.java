package app.flow;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.LruCache;

import com.lt.plugin.HttpRequest;

import okhttp3.OkHttpClient;

/** Entry of the request layer: one OkHttp client, the main thread and a bitmap memory cache. */
public final class HttpClient {
    public static final OkHttpClient client = HttpRequest.CLIENT;
    public static final Handler mainHandler = HttpRequest.MAIN_HANDLER;
    // Sized in KiB: an eighth of the heap.
    public static final LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8192)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount() / 1024 + 1;
        }
    };

    public static RequestBuilder create(Context context) {
        return new RequestBuilder(context);
    }
}
