package com.lt.plugin;

import android.app.Activity;
import android.content.Intent;

import app.bridge.WeakActivityHandler;

import com.lt.app.PresentActivity;

import model.PresentModel;

/** Work posted to an activity's UI thread; kind says what owner and arg are. */
public final class ActivityTask implements Runnable {
    public final Object owner;
    public final int kind;
    public final Object arg;

    public ActivityTask(Object owner, int kind, Object arg) {
        this.owner = owner;
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public void run() {
        // Kind 3: opens the handler's page (url, title, full screen) in a PresentActivity over arg.
        WeakActivityHandler handler = (WeakActivityHandler) owner;
        Activity activity = (Activity) arg;
        PresentModel model = new PresentModel();
        model.prepare();
        model.url = handler.url;
        model.navigationBar.title = handler.title;
        model.statusBar.hidden = handler.fullscreen;
        model.navigationBar.hidden = handler.fullscreen;
        Intent intent = new Intent(activity, PresentActivity.class);
        intent.putExtra("present_model", Tools.toJson(model));
        activity.startActivity(intent);
    }
}
