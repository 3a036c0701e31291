package app.web;

/**
 * Receives a value a page script returned (ValueReceiver, when no callback waits for it).
 */
public interface ScriptHost {
    void onScriptValue(String value);
}
