/*
 * IOException marking an interruption; the shared INTERRUPTED instance acts as a signal, and its
 * printStackTrace throws IllegalAccessError instead of printing.
 */
package app.error;

import java.io.IOException;

public class InterruptedSignalException extends IOException {
    public static final InterruptedSignalException INTERRUPTED = new InterruptedSignalException("Interrupted") {
        @Override
        public final void printStackTrace() {
            throw new IllegalAccessError("Stack is ignored for signal");
        }
    };

    public InterruptedSignalException(String message) {
        super(message);
    }
}
