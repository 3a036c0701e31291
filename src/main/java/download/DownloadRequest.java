package download;

import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;

import com.lt.app.TaskRunnable;
import com.lt.plugin.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;

import app.error.ResponseFailureException;
import app.error.UnhandledResponseException;
import loader.LoadTask;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import request.TransferRequest;
import result.TransferException;
import result.TransferResponse;

/**
 * One file fetched by GET into a file Uri, in one chunk (index 0). A resumable request keeps the
 * bytes already in the file and asks the server for the rest; the listener hears every step.
 */
public final class DownloadRequest implements Runnable {
    public static final AtomicInteger nextId = new AtomicInteger(1);

    public final int id = nextId.getAndIncrement();
    public final String url;
    public final Uri fileUri;
    public final boolean resumable;
    public DownloadListener listener;

    public DownloadRequest(String url, Uri fileUri, boolean resumable) {
        this.url = url;
        this.fileUri = fileUri;
        this.resumable = resumable;
    }

    /**
     * Names this request in the listeners' maps.
     */
    public String key() {
        return String.valueOf(id);
    }

    /**
     * Runs the request on the handler's thread.
     */
    public void setHandler(Handler handler) {
        handler.post(this);
    }

    @Override
    public void run() {
        DownloadListener l = listener;
        File file = new File(fileUri.getPath());
        long offset = resumable && file.isFile() ? file.length() : 0;
        Request.Builder builder = new Request.Builder().url(url);
        if (offset > 0) {
            builder.header("Range", "bytes=" + offset + "-");
        }
        try (Response response = HttpRequest.CLIENT.newCall(builder.build()).execute()) {
            l.onResponseHeaders(this, response.headers().toMultimap());
            int code = response.code();
            String range = response.header("Content-Range", "");
            // 416 naming our own length as the whole size: the file is complete already
            boolean complete = code == 416 && offset > 0 && range.equals("bytes */" + offset);
            // Any other 416, or a part that does not start where the file ends, cannot be written.
            if ((code == 416 && !complete) || (code == 206 && offset > 0 && !range.startsWith("bytes " + offset + "-"))) {
                throw new UnhandledResponseException(code, offset);
            }
            if (!complete && !response.isSuccessful()) {
                throw new ResponseFailureException("Response code " + code + " for " + url);
            }
            // A server that ignores the range answers 200, and the file starts over.
            boolean resumed = offset > 0 && (code == 206 || complete);
            ResponseBody body = response.body();
            long length = complete ? 0 : body.contentLength();
            long start = resumed ? offset : 0;
            TransferRequest info = new TransferRequest(start, length < 0 ? -1 : start + length);
            if (resumed) {
                l.onStop(this, info);
            } else {
                l.onStart(this, info, offset > 0 ? new TransferException("range not served, code " + code) : null);
            }
            l.onHeader(this, 0, length);

            long read = 0;
            if (!complete) {
                long reported = 0;
                long reportTime = SystemClock.uptimeMillis();
                try (InputStream in = body.byteStream(); FileOutputStream out = new FileOutputStream(file, resumed)) {
                    byte[] buf = new byte[16384];
                    for (int n; (n = in.read(buf)) >= 0; ) {
                        out.write(buf, 0, n);
                        read += n;
                        // Progress goes out as deltas, at most about three times a second.
                        if (SystemClock.uptimeMillis() - reportTime >= 300) {
                            l.onProgress(this, 0, read - reported);
                            reported = read;
                            reportTime = SystemClock.uptimeMillis();
                        }
                    }
                    // The bytes are synced to the storage device before the chunk counts as done.
                    LoadTask sync = new LoadTask(this, out);
                    new TaskRunnable(4, sync).run();
                    if (sync.error != null) {
                        throw sync.error;
                    }
                }
                if (read > reported) {
                    l.onProgress(this, 0, read - reported);
                }
            }
            l.onPause(this, 0, read);
            l.onError(this, TransferResponse.COMPLETED, null);
        } catch (Exception e) {
            l.onError(this, TransferResponse.ERROR, e);
        }
    }
}
