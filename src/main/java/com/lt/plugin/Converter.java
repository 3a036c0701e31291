/*
 * A function that maps one argument of one type to a result of another type.
 */
package com.lt.plugin;

public interface Converter<TArgument, TResult> {
    TResult apply(TArgument n);
}
