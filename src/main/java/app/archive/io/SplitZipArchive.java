package app.archive.io;

import java.io.IOException;

/**
 * A zip archive cut into numbered parts (a.zip.001, a.zip.002 ...), read as one stream.
 */
public class SplitZipArchive extends Archive {

    public MultiVolumeStream stream;

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return stream.read(b, off, len);
    }

    @Override
    public void close() throws IOException {
        stream.close();
    }
}
