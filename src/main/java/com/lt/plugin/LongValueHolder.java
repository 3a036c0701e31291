/*
 * A mutable holder for one long value, kept in a public field.
 */
package com.lt.plugin;

public class LongValueHolder {
    public long x;
}
