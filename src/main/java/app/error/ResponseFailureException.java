/*
 * Final IOException carrying a message about a failed response.
 */
package app.error;

import java.io.IOException;

public final class ResponseFailureException extends IOException {
    public ResponseFailureException(String message) {
        super(message);
    }
}
