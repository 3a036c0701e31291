/*
 * IOException whose message combines an unhandled response code with the downloaded offset
 * reached.
 */
package app.error;

import java.io.IOException;

public final class UnhandledResponseException extends IOException {
    public UnhandledResponseException(int code, long downloadedLen) {
        super("Response code can't handled on internal " + code + " with current offset " + downloadedLen);
    }
}
