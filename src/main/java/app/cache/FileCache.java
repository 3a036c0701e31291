package app.cache;

import app.encode.CacheKey;
import app.write.EntryWriter;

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
    void addListener(CacheKey key, EntryWriter writer);
}
