/*
 * Exposes one fixed table of twelve int constants as ATTRS.
 */
package ui.async;

public final class FragmentAttrs {
    public static final int[] ATTRS = {2130903079, 2130903080, 2130903082, 2130903204, 2130903205, 2130903206, 2130904052, 2130904053, 2130904054, 2130904055, 2130904056, 2130904057};
}
