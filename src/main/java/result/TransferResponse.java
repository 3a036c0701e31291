package result;

/**
 * How a request ended.
 */
public enum TransferResponse {
    COMPLETED, ERROR
}
