/*
 * Final IOException carrying a message about an invalid stream state.
 */
package app.error;

import java.io.IOException;

public final class StreamStateException extends IOException {
    public StreamStateException(String message) {
        super(message);
    }
}
