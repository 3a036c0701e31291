/*
 * IOException reporting a busy file; FILE_BUSY is one shared, reusable instance.
 */
package app.error;

import java.io.IOException;

public class FileBusyException extends IOException {
    public static final FileBusyException FILE_BUSY = new FileBusyException("File busy after run") {
    };

    public FileBusyException(String message) {
        super(message);
    }
}
