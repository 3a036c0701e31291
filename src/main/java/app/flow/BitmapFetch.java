package app.flow;

/** An image lookup: its cache key and what the memory cache held (null when nothing). */
public final class BitmapFetch {
    public final String key;
    public final BitmapResult cached;

    public BitmapFetch(String key, BitmapResult cached) {
        this.key = key;
        this.cached = cached;
    }
}
