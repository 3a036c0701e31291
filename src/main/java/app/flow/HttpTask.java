/*
 * Sends the request for an uncached HttpCall and turns the body into a Bitmap. The body is read
 * through a ByteSource, which hands it to transform. The decoded bitmap is then stored under the
 * fetch key, for example uri#0x0, and the future is completed.
 */
package app.flow;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

import app.step.ByteSource;
import app.step.StepController;

import futures.ResultListener;
import futures.Transformer;

/** Downloads an image, decodes it on the I/O thread, caches it and completes the future. */
public final class HttpTask implements Runnable, Transformer, ResultListener<Object> {
    public final HttpCall request;
    public final BitmapFetch fetch;
    public final HttpFuture future;

    public HttpTask(HttpCall request, BitmapFetch fetch, HttpFuture future) {
        this.request = request;
        this.fetch = fetch;
        this.future = future;
    }

    @Override
    public void run() {
        request.builder.buildWith(new ByteSource(this), null).enqueue(this);
    }

    @Override
    public Object transform(Object value) throws Exception {
        byte[] data = ((StepController) value).getAllBytes();
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        // decodeByteArray returns null for bytes it cannot decode; throwing turns that into an
        // error result.
        if (bitmap == null) {
            throw new IOException("failed to decode bitmap");
        }
        return bitmap;
    }

    @Override
    public void onComplete(Exception e, Object result) {
        Bitmap bitmap = (Bitmap) result;
        // On an error the bitmap is null, so nothing is cached and the future gets only the
        // exception.
        if (bitmap != null) {
            HttpClient.bitmapCache.put(fetch.key, bitmap);
        }
        future.complete(e, bitmap, null);
    }
}
