/*
 * Marked deprecated; adds no members to adapter.WebAdapter.
 */
package compat;

@Deprecated
public final class LegacyAdapter extends adapter.WebAdapter {
}
