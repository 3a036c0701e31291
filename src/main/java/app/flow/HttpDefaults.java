package app.flow;

import futures.CallHandle;

/** Shared results of the image requests. */
public final class HttpDefaults {
    /** The result of an image request without a URL. */
    public static final CallHandle EMPTY_URI_RESULT = new CallHandle();

    static {
        EMPTY_URI_RESULT.complete(new NullPointerException("uri"), null, null);
    }
}
