package result;

/**
 * Why a request that asked to resume starts from the first byte.
 */
public final class TransferException extends Exception {
    public TransferException(String message) {
        super(message);
    }
}
