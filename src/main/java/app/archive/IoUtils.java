package app.archive;

import java.io.IOException;
import java.io.InputStream;

public final class IoUtils {

    /**
     * Reads until len bytes are in buf from off, or the stream ends. Returns the count read,
     * or -1 when the stream was already at its end.
     */
    public static int readFully(InputStream in, byte[] buf, int off, int len) throws IOException {
        int total = 0;
        while (total < len) {
            int n = in.read(buf, off + total, len - total);
            if (n == -1) {
                return total == 0 ? -1 : total;
            }
            total += n;
        }
        return total;
    }
}
