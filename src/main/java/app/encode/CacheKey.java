package app.encode;

/**
 * Names one cache entry; equal keys name the same entry.
 */
public interface CacheKey {
}
