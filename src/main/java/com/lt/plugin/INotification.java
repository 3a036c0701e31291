package com.lt.plugin;

/** Marks the local-notification plug-in. */
public interface INotification {
}
