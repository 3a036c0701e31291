/*
 * Glide target for the splash image: whether the bitmap arrives or loading fails, it calls the
 * fragment's startCountdown with the splash root view, so either outcome moves the splash on to
 * its countdown.
 */
package app.startup;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import target.ImageTarget;

public final class SplashImageTarget extends ImageTarget<Bitmap> {//开屏图片延时响应类
    public final SplashFragment fragment;
    public final View view;

    public SplashImageTarget(SplashFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public final void onResourceReady(Object resource) {
        fragment.startCountdown(view);
    }

    @Override
    public final void onLoadFailed(Drawable errorDrawable) {
        fragment.startCountdown(view);
    }
}
