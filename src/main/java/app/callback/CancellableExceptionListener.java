/*
 * Exception listener that its holder can also tell to cancel.
 */
package app.callback;

public interface CancellableExceptionListener extends ExceptionListener {
    void cancel();
}
