/*
 * Single-method callback through which a PageEvent is handed to its receiver.
 */
package app.bridge;

import model.PageEvent;

public interface PageEventCallback {

    void deliver(PageEvent event);
}
