/*
 * Base class for event receivers; the default onEvent ignores every event.
 */
package com.lt.plugin;

public abstract class EventListener {
    public void onEvent(int code, String result, boolean keep) {
    }
}
