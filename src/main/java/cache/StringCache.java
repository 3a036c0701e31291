package cache;

import java.util.Hashtable;

public class StringCache {
    /**
     * Hashtable synchronizes each call and rejects null keys or values.
     */
    public static final Hashtable<String, String> cache;

    static {
        cache = new Hashtable();
        // Second table is created and not kept
        new Hashtable();
    }
}
