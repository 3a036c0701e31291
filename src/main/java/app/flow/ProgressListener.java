package app.flow;

/** Upload progress, called on the I/O thread. */
public interface ProgressListener {
    void onProgress(long done, long total);
}
