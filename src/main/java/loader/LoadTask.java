package loader;

import java.io.FileOutputStream;
import java.io.IOException;

import download.DownloadRequest;

/** Writes what a download has buffered through to the storage device. */
public final class LoadTask {
    public final DownloadRequest request;
    public final FileOutputStream out;
    public IOException error;

    public LoadTask(DownloadRequest request, FileOutputStream out) {
        this.request = request;
        this.out = out;
    }

    public void execute() throws IOException {
        out.flush();
        out.getFD().sync();
    }
}
