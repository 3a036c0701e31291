package app.encode;

/**
 * Which data an encoder writes to the cache.
 */
public enum EncodeStrategy {
    /** The data as it was loaded, before decoding. */
    SOURCE,
    /** The decoded (and transformed) result. */
    TRANSFORMED,
    /** Nothing is written. */
    NONE
}
