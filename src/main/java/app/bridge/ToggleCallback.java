/*
 * Turns a share result code into a boolean for ShareDialog.onShared, where 0 means success and any
 * other code means failure. Both kind values take the same path.
 */
package app.bridge;

import com.lt.plugin.ResultCallback;

import java.io.Serializable;

public final class ToggleCallback implements ResultCallback {
    public final ShareDialog owner;
    public final int kind;

    public ToggleCallback(ShareDialog o, int k) {
        kind = k;
        owner = o;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void onResult(Object v, Serializable extra) {
        Integer code = (Integer) v;
        switch (kind) {
            case 0: {
                // Example: code 0 gives onShared(true), and code -2 gives onShared(false).
                boolean success = code == 0;
                owner.onShared(success);
                break;
            }
            default: {
                boolean success = code == 0;
                owner.onShared(success);
                break;
            }
        }
    }
}
