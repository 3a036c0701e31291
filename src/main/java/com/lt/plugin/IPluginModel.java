package com.lt.plugin;

/** Marks a model a plug-in parses from the page's arguments. */
public interface IPluginModel {
}
