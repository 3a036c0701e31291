package com.lt.app;

/** A tab's URL from LTTabView: kind 1 loads it as a new start (history cleared), else on top. */
public final class MessageTask implements Runnable {
    public final WebActivity activity;
    public final String message;
    public final int kind;

    public MessageTask(WebActivity activity, String message, int kind) {
        this.activity = activity;
        this.message = message;
        this.kind = kind;
    }

    @Override
    public void run() {
        activity.loadPage(message, kind == 1);
    }
}
