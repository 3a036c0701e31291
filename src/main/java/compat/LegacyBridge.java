/*
 * Marked deprecated; adds no members to webapi.WebApi.
 */
package compat;

@Deprecated
public final class LegacyBridge extends webapi.WebApi {
}
