package progress;

/**
 * A listener that keeps state and can drop it.
 */
public interface TransferEvents {
    void release();
}
