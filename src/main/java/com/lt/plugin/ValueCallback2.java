package com.lt.plugin;

/** A callback that receives one value. */
public interface ValueCallback2<T> {
    void onValue(T value);
}
