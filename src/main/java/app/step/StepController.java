package app.step;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;

/** Bytes in flight: a queue of buffers that steps read from and add to. */
public final class StepController {
    private final ArrayDeque<ByteBuffer> buffers = new ArrayDeque<>();
    private int remaining;

    public static ByteBuffer allocate(int size) {
        return ByteBuffer.allocate(size);
    }

    public void add(ByteBuffer b) {
        if (b.remaining() > 0) {
            buffers.add(b);
            remaining += b.remaining();
        }
    }

    public int getRemaining() {
        return remaining;
    }

    /** Moves every buffer to into. */
    public void get(StepController into) {
        for (ByteBuffer b : buffers) {
            into.add(b);
        }
        recycle();
    }

    /** Takes every byte out. */
    public byte[] getAllBytes() {
        byte[] out = new byte[remaining];
        int pos = 0;
        for (ByteBuffer b : buffers) {
            int n = b.remaining();
            b.get(out, pos, n);
            pos += n;
        }
        recycle();
        return out;
    }

    /** Takes every byte out as text; a null charset reads UTF-8. */
    public String readString(Charset charset) {
        return new String(getAllBytes(), charset != null ? charset : StandardCharsets.UTF_8);
    }

    /** Drops what is left. */
    public void recycle() {
        buffers.clear();
        remaining = 0;
    }
}
