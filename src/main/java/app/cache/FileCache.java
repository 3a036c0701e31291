package app.cache;

import app.encode.CacheKey;

import com.bumptech.glide.load.engine.cache.DiskCache;

import java.io.File;

/**
 * Files kept under keys, for example encoded pictures.
 */
public interface FileCache {
    /**
     * The file kept for key, or null when there is none.
     */
    File getFile(CacheKey key);

    /**
     * Keeps an entry for key; writer fills the file it is given.
     */
    void addListener(CacheKey key, DiskCache.Writer writer);
}
