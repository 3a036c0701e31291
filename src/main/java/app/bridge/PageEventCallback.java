package app.bridge;

import app.model.PageEvent;

/**
 * Single-method interface that hands one page event to its receiver.
 */
public interface PageEventCallback {

    void deliver(PageEvent event);
}
