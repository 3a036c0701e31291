package app.webview;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.Timer;

/**
 * A view shown by a tap (ClickAction kind 0 toggles callback's view) and hidden again when timer
 * fires (DelayedPostTask posts this to handler).
 */
public final class TapTimer implements Runnable {
    public CallbackAdapter callback;
    public Timer timer;
    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void run() {
        if (callback != null) {
            ((View) callback.target).setVisibility(View.GONE);
        }
        timer = null;
    }
}
