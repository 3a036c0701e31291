package app.resource;

/**
 * Holds a loaded resource (a bitmap, a drawable ...) for as long as it is in use.
 */
public interface ResourceHolder<T> {
    T get();
}
