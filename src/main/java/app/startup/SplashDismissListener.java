package app.startup;

import android.view.View;

/** Closes the splash: the guide's start button, or no guide to show. */
public final class SplashDismissListener implements View.OnClickListener {
    public final SplashFragment splash;

    public SplashDismissListener(SplashFragment splash) {
        this.splash = splash;
    }

    @Override
    public void onClick(View v) {
        splash.dismissAllowingStateLoss();
    }
}
