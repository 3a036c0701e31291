/*
 * Decodes little-endian integers from byte arrays and streams. The static helpers read straight
 * from a caller's array. The instance methods reuse this object's own scratch buffers, so calls on
 * one instance overwrite each other's data.
 */
package app.archive;

import app.archive.exception.StreamException;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.Arrays;

public final class LittleEndianReader {

    public final byte[] shortBuf = new byte[2];
    public final byte[] intBuf = new byte[4];
    public final byte[] longBuf = new byte[8];

    /**
     * Bytes 0x34, 0x12 give 0x1234. Masking with 0xff stops sign extension, so the result always
     * lies in 0 to 65535.
     */
    public static int readShortLE(byte[] buf, int offset) {
        return (buf[offset] & 0xff)
                | ((buf[offset + 1] & 0xff) << 8);
    }

    /**
     * The last byte is shifted by 8 and then 16, which is 24 in all. A high byte of 0x80 or more
     * therefore makes the int negative.
     */
    public static int readIntLE(byte[] buf, int offset) {
        return (buf[offset] & 0xff)
                | ((buf[offset + 1] & 0xff) << 8)
                | ((buf[offset + 2] & 0xff) << 16)
                | ((buf[offset + 3] & 0xff) << 8 << 16);
    }

    /**
     * Fails with StreamException when fewer than len bytes are reported read, for example when the
     * stream ends early.
     */
    public static void readFully(InputStream in, byte[] buf, int len)
            throws IOException {
        if (IoUtils.readFully(in, buf, 0, len) != len) {
            throw new StreamException("Could not fill buffer");
        }
    }

    /**
     * Consumes four bytes and decodes them as a little-endian int.
     */
    public final int readSignature(PushbackInputStream in)
            throws IOException {
        readFully(in, intBuf, intBuf.length);
        return readIntLE(intBuf, 0);
    }

    public final long readLongLE(byte[] buf, int offset) {

        // When fewer than 8 bytes remain, the buffer is zeroed first so the missing high bytes
        // read as 0 and not as leftovers from an earlier call.
        if (buf.length - offset < 8) {
            // Clear buf
            Arrays.fill(longBuf, (byte) 0);
        }
        System.arraycopy(buf, offset, longBuf, 0, Math.min(buf.length - offset, 8));

        return (((((((long) (longBuf[7] & 0xff) << 8
                | (long) (longBuf[6] & 0xff)) << 8
                | (long) (longBuf[5] & 0xff)) << 8
                | (long) (longBuf[4] & 0xff)) << 8
                | (long) (longBuf[3] & 0xff)) << 8
                | (long) (longBuf[2] & 0xff)) << 8
                | (long) (longBuf[1] & 0xff)) << 8
                | (long) (longBuf[0] & 0xff);
    }
}
