/*
 * A main-looper handler that, on any message, posts an ActivityTask of kind 3 to the UI thread of
 * a WebActivity. The task receives this handler, along with the page url, title and fullscreen
 * flag it holds. The activity is held only weakly, so a pending message does not keep it alive.
 */
package app.bridge;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lt.app.WebActivity;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public final class WeakActivityHandler extends Handler {
    public final WeakReference<Activity> activityRef;
    public final String url;
    public final String title;
    public final boolean fullscreen;

    public WeakActivityHandler(WebActivity activity, String pageUrl, String pageTitle, boolean isFullscreen) {
        // Bound to the main looper, so messages are handled on the UI thread whatever thread sends
        // them.
        super(Looper.getMainLooper());
        this.activityRef = new WeakReference<>(activity);
        this.url = pageUrl;
        this.title = pageTitle;
        this.fullscreen = isFullscreen;
    }

    @Override
    public final void handleMessage(Message message) {
        Reference reference = activityRef;
        if (reference != null) {
            Activity activity = (Activity) reference.get();
            // Skipped once the activity has been collected or is finishing, so no task runs
            // against a closing screen.
            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(new com.lt.plugin.ActivityTask(this, 3, activity));
            }
        }
    }
}
