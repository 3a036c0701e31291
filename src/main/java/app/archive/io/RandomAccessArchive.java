package app.archive.io;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A zip archive read through a RandomAccessFile. A multi-volume archive (a.z01, a.z02 ... a.zip)
 * moves on to the next volume when one ends; the last volume is the archive's own file.
 */
public class RandomAccessArchive extends Archive {

    public RandomAccessFile randomAccessFile;
    public File file;
    public boolean multiVolume;
    public int currentVolume;
    public int lastVolume;

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int n = randomAccessFile.read(b, off, len);
        if (n != len && multiVolume && currentVolume < lastVolume) {
            // Fill the rest of the request from the next volume.
            randomAccessFile.close();
            currentVolume++;
            randomAccessFile = new RandomAccessFile(volumeFile(currentVolume), "r");
            if (n < 0) {
                n = 0;
            }
            int more = randomAccessFile.read(b, off + n, len - n);
            if (more > 0) {
                n += more;
            }
            if (n == 0 && len > 0) {
                return -1;
            }
        }
        return n;
    }

    /**
     * Volume i is a.z01 for i = 0 (a.z10 for i = 9); the last volume is the file itself.
     */
    public File volumeFile(int volume) {
        if (volume == lastVolume) {
            return file;
        }
        String path = file.getPath();
        String base = path.substring(0, path.lastIndexOf('.'));
        return new File(base + (volume < 9 ? ".z0" : ".z") + (volume + 1));
    }

    @Override
    public void close() throws IOException {
        randomAccessFile.close();
    }
}
