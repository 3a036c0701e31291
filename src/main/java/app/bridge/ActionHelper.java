package app.bridge;

import android.content.Context;

import com.lt.app.App;
import com.lt.app.ForceDarkActivity;
import com.lt.plugin.ResultCallbacks;
import com.lt.plugin.Tools;

import net.hangdeng.h5.R;

import web.BitmapLoader;

/**
 * Runs an image action on a loader.
 */
public final class ActionHelper {

    /**
     * Options for an action.
     */
    public static final class ActionOptions {
        public boolean cancelable;
        public boolean checkPermission;
        public boolean share;
        public ImageResultCallback callback;
    }

    /**
     * Runs the action if the feature is enabled.
     *
     * @param resource The loader to run the action on
     * @param options The action options
     */
    public static void runAction(BitmapLoader resource, ActionOptions options) {
        // Returns silently, without a toast, for a null loader, a null context or a context of any
        // other type.
        if (resource == null || resource.getContext() == null
            || !(resource.getContext() instanceof ForceDarkActivity)) {
            // Needs an activity context
            return;
        }

        // When feature 54 is off, the user sees a toast and nothing is loaded.
        if (!App.isEnabled(54)) {
            Tools.showToast(resource.getContext(), R.string.m_n);
            return;
        }
        // Failures while starting the load are only printed, so the options callback never hears
        // of them.
        try {
            Context context = resource.getContext();
            // The cancelable option goes to the loader, while the whole options object and 3 go to
            // the result handler.
            resource.loadBitmap(options.cancelable, new ResultCallbacks(options, 3, context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
