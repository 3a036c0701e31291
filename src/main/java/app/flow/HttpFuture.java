package app.flow;

import android.graphics.Bitmap;

import futures.CallHandle;

/** The result of an image download; dropped when its context has gone. */
public final class HttpFuture extends CallHandle<Bitmap> {
    public ContextRef contextRef;

    @Override
    public boolean complete(Exception e, Bitmap value, TaskChainResult chainResult) {
        if (contextRef != null && !contextRef.isAlive()) {
            return false;
        }
        return super.complete(e, value, chainResult);
    }
}
