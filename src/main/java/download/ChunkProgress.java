package download;

import android.os.SystemClock;

import java.util.Locale;

/**
 * Bytes read since the start, and the speed they give, e.g. "1.5 MB/s".
 */
public final class ChunkProgress {
    public final long startTime = SystemClock.uptimeMillis();
    public long bytes;
    public long endTime;

    public synchronized void add(long delta) {
        bytes += delta;
    }

    /**
     * Stops the clock, so the speed stays that of the finished transfer.
     */
    public synchronized void finish() {
        endTime = SystemClock.uptimeMillis();
    }

    public synchronized String speedText() {
        long ms = (endTime > 0 ? endTime : SystemClock.uptimeMillis()) - startTime;
        double perSecond = ms > 0 ? bytes * 1000d / ms : bytes;
        if (perSecond < 1024) return (long) perSecond + " B/s";
        if (perSecond < 1024 * 1024) return String.format(Locale.US, "%.1f KB/s", perSecond / 1024);
        return String.format(Locale.US, "%.1f MB/s", perSecond / (1024 * 1024));
    }
}
