/*
 * Single-method callback that a holder invokes to signal completion.
 */
package app.callback;

public interface Finishable {
    void finish();
}
