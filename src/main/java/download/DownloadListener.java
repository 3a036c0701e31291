package download;

import java.util.List;
import java.util.Map;

import request.TransferRequest;
import result.TransferException;
import result.TransferResponse;

/**
 * Hears one request's steps, in this order: onResponseHeaders, onStart (from the first byte) or
 * onStop (resumed after the bytes already on disk), onHeader, onProgress (deltas), onPause (the
 * chunk is read through), onError (the end, completed or failed). Calls come on the queue thread.
 */
public interface DownloadListener {
    void onStart(DownloadRequest request, TransferRequest info, TransferException cause);

    void onHeader(DownloadRequest request, int chunk, long chunkLength);

    void onStop(DownloadRequest request, TransferRequest info);

    void onProgress(DownloadRequest request, int chunk, long delta);

    void onResponseHeaders(DownloadRequest request, Map<String, List<String>> headers);

    void onRetry(DownloadRequest request, int chunk, Map<String, List<String>> headers);

    void onError(DownloadRequest request, TransferResponse response, Exception e);

    void onPause(DownloadRequest request, int chunk, long chunkLength);
}
