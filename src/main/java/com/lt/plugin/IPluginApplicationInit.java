package com.lt.plugin;

import android.app.Application;

/** A plug-in that starts with the app, once the user agreed (see flow.PendingAction). */
public interface IPluginApplicationInit {
    void onApplicationInit(Application application);
}
