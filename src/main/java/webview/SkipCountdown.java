/*
 * Shows the splash skip button and ends the splash once. A Timer set from outside runs
 * CountdownTask, which adds 200 to elapsed and posts update or finish to the view, so prepare must
 * run first for view to exist. finish does nothing after its first call because of finished; that
 * first call cancels the timer and calls callback.onSplashFinished.
 */
package webview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Timer;

import app.webview.CallbackAdapter;
import model.SplashAdConfig;

import net.hangdeng.h5.R;

/**
 * The splash's skip button with the seconds left. A tap, or the end of the countdown that
 * CountdownTask ticks, finishes the splash through callback, once.
 */
public final class SkipCountdown implements View.OnClickListener {
    public final Context context;
    public final SplashAdConfig config;
    /**
     * Both values are in milliseconds. elapsed grows by 200 on the timer thread and is read on the
     * UI thread.
     */
    public long durationMillis;
    public long elapsed;
    public Timer timer;
    public CallbackAdapter callback;
    public TextView view;
    public boolean finished;

    public SkipCountdown(Context context, SplashAdConfig config) {
        this.context = context;
        this.config = config;
    }

    /** Builds the button in the top end corner. */
    public void prepare() {
        float density = context.getResources().getDisplayMetrics().density;
        view = new TextView(context);
        view.setTextColor(Color.WHITE);
        view.setTextSize(13);
        int padH = (int) (12 * density), padV = (int) (5 * density);
        view.setPadding(padH, padV, padH, padV);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0x66000000);
        background.setCornerRadius(15 * density);
        view.setBackground(background);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        lp.topMargin = lp.rightMargin = (int) (24 * density);
        view.setLayoutParams(lp);
        view.setOnClickListener(this);
        update();
    }

    /** Shows the whole seconds left, rounded up. */
    public void update() {
        long left = Math.max(0, durationMillis - elapsed);
        // Rounds up. With a duration of 5000 ms and 4200 elapsed, 800 are left and (800+999)/1000
        // shows 1. With nothing elapsed it shows 5.
        view.setText(context.getString(R.string.splash_skip, (int) ((left + 999) / 1000)));
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    public void finish() {
        // A tap and the last tick can both reach here. Only the first call cancels the timer and
        // notifies callback.
        if (finished) {
            return;
        }
        finished = true;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (callback != null) {
            callback.onSplashFinished();
        }
    }
}
