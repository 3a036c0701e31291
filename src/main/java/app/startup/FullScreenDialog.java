/*
 * Shows a caller-supplied view in a black full-screen dialog while the activity's orientation is
 * forced, the screen is kept on and the status and navigation bars are hidden. showFullscreen
 * stores the view and shows the fragment under the tag "fullscreen". onCreateView then wraps the
 * view, saves the previous keep-screen-on flag and requested orientation into fields, and applies
 * the new settings. onDismiss reads those saved fields back to undo each change before the base
 * dismissal runs, so the saved values are only meaningful once onCreateView has run.
 */
package app.startup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import net.hangdeng.h5.R;

public class FullScreenDialog extends DialogFragment {

    /**
     * True locks portrait, false (the default) locks landscape; it is read only in onCreateView,
     * so it must be set before the view is created.
     */
    public boolean portrait = false;
    /**
     * Set by showFullscreen; when null the dialog shows only the empty black root.
     */
    public View contentView = null;
    public boolean keepScreenOnBefore = false;
    /**
     * Restored in onDismiss; it stays UNSPECIFIED if no activity was attached when the view was
     * created.
     */
    public int orientationBefore = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The full-screen theme is set here in onCreate so that it is already in place when the
        // dialog is built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreen);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        if (container != null) {
            // When a parent container is supplied, it is painted opaque black as well, matching
            // the root.
            container.setBackgroundColor(0xff000000);
        }

        Context context = inflater.getContext();

        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(0xff000000);
        root.setFitsSystemWindows(true);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (contentView != null) {
            // Both the root and the content fit system windows, so the content is padded by the
            // window insets rather than drawn under them.
            contentView.setFitsSystemWindows(true);
            root.addView(contentView,  FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        }

        //防锁屏
        keepScreenOnBefore = root.getKeepScreenOn();
        root.setKeepScreenOn(true);

        Activity activity = getActivity();  //横竖屏
        if (activity != null) {
            orientationBefore = activity.getRequestedOrientation();
            // The requested orientation is a lock, not a preference: with portrait false the
            // activity turns to landscape even if it was in portrait.
            activity.setRequestedOrientation(this.portrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        Dialog dialog = getDialog(); //UI
        if (dialog != null) {
            Window window = dialog.getWindow();
            if(window != null) {
                // Sticky immersive mode lets a swipe show the bars briefly, after which they hide
                // again without the app doing anything.
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION         // hide nav bar
                                | View.SYSTEM_UI_FLAG_FULLSCREEN);            // hide status bar
            }
        }

        return root;
    }

    public final void showFullscreen(FragmentManager fm, View contentView) {
        // With a null manager nothing is stored and nothing is shown.
        if (fm != null) {
            this.contentView = contentView;
            super.show(fm, "fullscreen");
        }
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        Activity activity = getActivity();  //横竖屏
        if(activity != null){
            // This puts back whatever orientation request was recorded in onCreateView.
            activity.setRequestedOrientation(orientationBefore);
        }

        Dialog dialog2 = getDialog(); //UI
        if(dialog2 != null){
            Window window = dialog2.getWindow();
            if(window != null){
                // VISIBLE clears the hide and immersive flags that were set in onCreateView.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }

        if(getView() != null){
            getView().setKeepScreenOn(keepScreenOnBefore);
        }

        // The restoring steps run before the base dismissal.
        super.onDismiss(dialog);
    }
}
