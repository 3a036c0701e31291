package flow;

import android.app.Activity;
import android.content.Context;

import com.lt.app.App;
import com.lt.plugin.IPluginApplicationInit;
import com.lt.plugin.ResultSender;

/** Startup after the agreement: kind 8 starts the plug-ins that start with the app, or ends the app when refused. */
public final class PendingAction implements FlowHandler {
    /** Plug-ins that start with the app once the user agreed. */
    public static final String[] APP_PLUGINS = {"com.lt.plugin.gtpush.GtPush"};
    public static boolean pluginsStarted;
    public final int kind;

    public PendingAction(int kind) {
        this.kind = kind;
    }

    @Override
    public void onResult(Context context, boolean agreed) {
        if (agreed) {
            startPlugins();
        } else if (context instanceof Activity) {
            ((Activity) context).finishAffinity();
        }
    }

    /** Once per process. */
    public static void startPlugins() {
        if (pluginsStarted) return;
        pluginsStarted = true;
        for (String name : APP_PLUGINS) {
            Object plugin = ResultSender.loadPlugin(name);
            if (plugin instanceof IPluginApplicationInit) {
                ((IPluginApplicationInit) plugin).onApplicationInit(App.instance);
            }
        }
    }
}
