/*
 * An empty marker interface that declares no methods.
 */
package com.lt.plugin;

public interface PluginMarker {
}
