/*
 * Keeps request headers under lower-cased names, in first-insertion order, with a list of values
 * per name; toRequest sends one header line per value.
 */
package app.flow;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Request headers, keyed by lower-case name. */
public final class HeaderMap {
    public final Map<String, List<String>> map = new LinkedHashMap<>();

    /**
     * Replaces every value under the name with just this one.
     */
    public void set(String name, String value) {
        List<String> values = new ArrayList<>(1);
        values.add(value);
        map.put(name.toLowerCase(Locale.US), values);
    }

    public void add(String name, String value) {
        // Locale.US makes the lower-casing independent of the device locale, so "Content-Type" and
        // "content-type" always share one entry.
        String key = name.toLowerCase(Locale.US);
        List<String> values = map.get(key);
        if (values == null) {
            values = new ArrayList<>(1);
            map.put(key, values);
        }
        values.add(value);
    }
}
