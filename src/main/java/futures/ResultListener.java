package futures;

/** Receives the outcome of a future: the error, or the result. */
public interface ResultListener<T> {
    void onComplete(Exception e, T result);
}
