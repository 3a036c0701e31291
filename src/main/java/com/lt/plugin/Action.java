/*
 * A callback that takes no argument, returns nothing and runs for its side effects.
 */
package com.lt.plugin;

public interface Action {
    void run();
}
