package app.archive.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Reads the given volume files one after another as a single stream, starting at the first file.
 */
public class MultiVolumeStream extends InputStream {

    private final File[] volumes;
    private int index;
    private InputStream current;

    /**
     * first is one of volumes (in reading order); volumes before it are skipped.
     */
    public MultiVolumeStream(File first, File[] volumes) throws IOException {
        this.volumes = volumes;
        this.index = Math.max(0, Arrays.asList(volumes).indexOf(first));
        this.current = new FileInputStream(first);
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        return read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        int n = current.read(b, off, len);
        // The end of one volume moves on to the next; only the last volume's end ends the stream.
        while (n == -1 && index + 1 < volumes.length) {
            current.close();
            current = new FileInputStream(volumes[++index]);
            n = current.read(b, off, len);
        }
        return n;
    }

    @Override
    public void close() throws IOException {
        current.close();
    }
}
