package request;

/**
 * What a request fetches: the bytes already on disk, the whole length (-1 when the server does
 * not say) and a done flag for its one chunk.
 */
public final class TransferRequest {
    public final long offset;
    public final long totalLength;
    public final boolean[] done = new boolean[1];

    public TransferRequest(long offset, long totalLength) {
        this.offset = offset;
        this.totalLength = totalLength;
    }

    public void markChunkDone(int chunk) {
        done[chunk] = true;
    }
}
