package app.write;

import java.io.File;

/**
 * Writes one cache entry.
 */
public interface EntryWriter {
    /**
     * Writes the entry into file; false when it could not.
     */
    boolean write(File file);
}
