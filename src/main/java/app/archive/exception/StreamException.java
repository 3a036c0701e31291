package app.archive.exception;

import java.io.IOException;

/**
 * An archive could not be read as its format requires (for example, it ended too early).
 */
public class StreamException extends IOException {

    public StreamException(String message) {
        super(message);
    }
}
