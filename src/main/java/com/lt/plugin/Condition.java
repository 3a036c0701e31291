/*
 * A test that takes no argument and answers yes or no each time it is asked.
 */
package com.lt.plugin;

public interface Condition {
    boolean check();
}
