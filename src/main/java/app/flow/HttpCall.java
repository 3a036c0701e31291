package app.flow;

import android.graphics.Bitmap;
import android.widget.ImageView;

import futures.CallHandle;
import futures.ResultListener;

/** An image request: from the memory cache, else downloaded; into shows it in an ImageView. */
public final class HttpCall implements ResultListener<Object> {
    public final RequestBuilder builder;
    public ImageView imageView;

    public HttpCall(RequestBuilder builder) {
        this.builder = builder;
    }

    /** The cache lookup for this image at the given size (0 for the image's own). */
    public BitmapFetch fetchCached(int width, int height) {
        String key = builder.uri + "#" + width + "x" + height;
        Bitmap bitmap = HttpClient.bitmapCache.get(key);
        return new BitmapFetch(key, bitmap != null ? new BitmapResult(null, bitmap) : null);
    }

    /** The image, completed on the main thread. */
    public CallHandle asBitmap() {
        if (builder.uri == null) {
            return HttpDefaults.EMPTY_URI_RESULT;
        }
        BitmapFetch fetch = fetchCached(0, 0);
        if (fetch.cached != null) {
            CallHandle task = new CallHandle<>();
            task.complete(fetch.cached.error, fetch.cached.value, null);
            return task;
        }
        HttpFuture future = new HttpFuture();
        future.contextRef = builder.contextRef;
        HttpClient.mainHandler.post(new HttpTask(this, fetch, future));
        return future;
    }

    /** The view the image goes to. */
    public HttpCall bind(ImageView view) {
        this.imageView = view;
        return this;
    }

    /** Loads the image into view. */
    public void into(ImageView view) {
        this.imageView = view;
        asBitmap().enqueue(this);
    }

    @Override
    public void onComplete(Exception e, Object result) {
        if (result != null && imageView != null) {
            imageView.setImageBitmap((Bitmap) result);
        }
    }
}
