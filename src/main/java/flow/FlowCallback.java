package flow;

import android.content.Context;

/** The page's agreement choice (kind 10): agreeing starts the app's plug-ins; refusing is left to the page. */
public final class FlowCallback implements FlowHandler {
    public final int kind;

    public FlowCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void onResult(Context context, boolean agreed) {
        if (agreed) {
            PendingAction.startPlugins();
        }
    }
}
