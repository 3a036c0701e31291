package app.http;

import java.util.ArrayList;
import java.util.List;

/** Name/value pairs in the order added; a name may repeat. */
public final class ParamMap {
    public final List<String> names = new ArrayList<>();
    public final List<String> values = new ArrayList<>();

    public void add(String name, String value) {
        names.add(name);
        values.add(value);
    }
}
