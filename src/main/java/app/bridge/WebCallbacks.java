/*
 * Setters for visible, checked, enabled and loading states, plus start and finish hooks that each
 * receive a JsCallback.
 */
package app.bridge;

import app.jsbridge.JsCallback;

public interface WebCallbacks {

    void setVisible(boolean visible);

    void setChecked(boolean checked);

    void setEnabled(boolean enabled);

    void setLoading(boolean loading);

    void onStart(JsCallback callback);

    void onFinish(JsCallback callback);
}
