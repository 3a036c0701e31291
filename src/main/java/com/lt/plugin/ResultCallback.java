package com.lt.plugin;

import java.io.Serializable;

/** A callback that receives two values, a result and its code, message or error. */
public interface ResultCallback<A, B extends Serializable> {
    void onResult(A first, B second);
}
