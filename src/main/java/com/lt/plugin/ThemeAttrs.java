/*
 * Holds one shared array of ten integer ids, in a fixed order, for other code to read.
 */
package com.lt.plugin;

public final class ThemeAttrs {
    public static final int[] ids = new int[]{
            16843039,
            2130903083,
            2130903100,
            2130903124,
            2130903127,
            2130903128,
            2130903496,
            2130903911,
            2130904143,
            2130904154
    };
}
