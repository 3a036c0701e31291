package app.platform;

/**
 * A typed key: instances compare by identity, so each one names one entry in a map such as
 * CreationExtras.extras, whose value has type T.
 */
public class Implementation<T> {
}
