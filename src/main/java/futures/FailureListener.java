package futures;

/** Receives the error of a chain step. */
public interface FailureListener {
    void onError(Exception e) throws Exception;
}
