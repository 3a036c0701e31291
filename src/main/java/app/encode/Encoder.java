package app.encode;

import com.bumptech.glide.load.EncodeStrategy;

import java.io.File;

/**
 * Writes a loaded resource to a file.
 */
public interface Encoder {
    EncodeStrategy getEncodeStrategy(EncodeOptions options);

    /**
     * Writes data to file; false when writing failed.
     */
    boolean encode(Object data, File file, EncodeOptions options);
}
