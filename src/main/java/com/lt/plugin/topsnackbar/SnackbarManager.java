package com.lt.plugin.topsnackbar;

/**
 * Shows one snackbar at a time: a second one waits as "next" until the current one is dismissed.
 */
public final class SnackbarManager {

    private static SnackbarManager instance;

    public final Object lock = new Object();
    private Callback current;
    private Callback next;

    public static synchronized SnackbarManager getInstance() {
        if (instance == null) {
            instance = new SnackbarManager();
        }
        return instance;
    }

    public void show(Callback callback) {
        synchronized (lock) {
            if (callback == current) {
                return;
            }
            if (current == null) {
                current = callback;
                callback.show();
            } else {
                next = callback;
            }
        }
    }

    public void dismiss(Callback callback) {
        synchronized (lock) {
            if (callback == next) {
                next = null;
            } else if (callback == current) {
                current = null;
                callback.dismiss();
                if (next != null) {
                    current = next;
                    next = null;
                    current.show();
                }
            }
        }
    }

    public boolean isCurrentOrNext(Callback callback) {
        return callback != null && (callback == current || callback == next);
    }

    /**
     * How the manager puts one snackbar on screen and takes it off.
     */
    public interface Callback {
        void show();

        void dismiss();
    }
}
