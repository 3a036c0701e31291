package webview;

import java.util.TimerTask;

/** One 200 ms tick of a SkipCountdown; the UI work runs on the button's thread. */
public final class CountdownTask extends TimerTask {
    public final SkipCountdown countdown;

    public CountdownTask(SkipCountdown countdown) {
        this.countdown = countdown;
    }

    @Override
    public void run() {
        SkipCountdown c = countdown;
        c.elapsed += 200;
        c.view.post(() -> {
            if (c.elapsed >= c.durationMillis) {
                c.finish();
            } else {
                c.update();
            }
        });
    }
}
