/*
 * Moves a TapTimer from a Timer thread onto its Handler by posting the TapTimer itself as the
 * Runnable.
 */
package app.webview;

import java.util.TimerTask;

public final class DelayedPostTask extends TimerTask {
    public final TapTimer tapTimer;

    public DelayedPostTask(TapTimer tapTimer) {
        this.tapTimer = tapTimer;
    }

    @Override
    public void run() {
        TapTimer tapTimer = this.tapTimer;
        tapTimer.handler.post(tapTimer);
    }
}
