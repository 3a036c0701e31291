package app.archive.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * A zip archive opened for reading: one stream over all of its volumes.
 */
public abstract class Archive extends InputStream {

    public byte[] singleByteBuffer = new byte[1];

    @Override
    public int read() throws IOException {
        if (read(singleByteBuffer, 0, 1) == -1) {
            return -1;
        }
        return singleByteBuffer[0] & 0xff;
    }
}
