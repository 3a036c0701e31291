/*
 * Shows the launch splash as a full-screen dialog. onCreateView picks a bottom image from the
 * screen's aspect ratio and a crop mode from config flags. When a splash image URL is present, it
 * loads the image through Glide, and SplashImageTarget starts the countdown whether the load
 * succeeds or fails; otherwise the countdown starts at once. startCountdown hides the waiting
 * view, fades in a skip control built by SkipCountdown, and drives it with a Timer every 200 ms.
 * The control's callback is a CallbackAdapter with code 23 bound to this fragment. config must be
 * set before the view is created, because onCreateView reads it without a null check.
 */
package app.startup;

import model.AppConfig;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import app.webview.CallbackAdapter;
import webview.CountdownTask;
import webview.SkipCountdown;

import com.lt.app.views.ImageViewEx;

import java.util.List;
import java.util.Timer;

import net.hangdeng.h5.R;

import app.bridge.ClickHandler;

public class SplashFragment extends DialogFragment {//开屏

    public AppConfig config;
    /**
     * Converted to milliseconds in startCountdown, so a value of 5 gives 5000 ms.
     */
    public int countdownSeconds;   //开屏图 跳过 秒
    public View waitingView;

    /**
     * Set in onCreateView for tall, narrow displays, and it selects the alternate bottom drawable.
     */
    public boolean smallScreen = false;
    public boolean dismissed = false;
    /** The guide pages follow the countdown inside the splash (CallbackAdapter.onSplashFinished). */
    public boolean showGuide = false;

    @Override
    public final void dismissAllowingStateLoss() {// failures while dismissing are only logged
        try {
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The splash theme is set before the dialog is built so that it applies to the dialog
        // window.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.SplashTheme);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if( dialog.getWindow() != null ) {
            // The fade animations are applied only when the dialog has a window.
            dialog.getWindow().setWindowAnimations(R.style.fade);
        }
        return dialog;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(getActivity() != null){
            Point point = new Point();
            // getRealSize includes the system bar areas. For example, 1080x2340 gives 1080/2340 ≈
            // 0.46 < 0.52, so smallScreen is true, while 1080x1920 gives 0.5625, so it is false.
            // The max > 0 check avoids dividing by zero.
            getActivity().getWindowManager().getDefaultDisplay().getRealSize(point);
            int min = Math.min(point.x, point.y), max = Math.max(point.x, point.y);
            smallScreen = max > 0 && (float) min / max < 0.52;
        }

        final View view = inflater.inflate(R.layout.fragment_splash, container, false);

        final ImageView top = (ImageView) view.findViewById(com.mobile.auth.R.id.top);
        this.waitingView = view.findViewById(R.id.waiting);

        final ImageViewEx bottom = (ImageViewEx) view.findViewById(com.mobile.auth.R.id.bottom);
        bottom.setImageResource(smallScreen ? R.drawable.splash_bottomx : R.drawable.splash_bottom);

        ViewGroup.LayoutParams lp = bottom.getLayoutParams();
        // The bottom image is stretched to the full parent height whatever its layout declares.
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        bottom.setLayoutParams(lp);

        // Flags 30 to 34 are checked in order and the first enabled one sets the crop alignment 0
        // to 4 with crop type 1; if none is enabled, the image is stretched with FIT_XY.
        if(config.isEnabled(30)) {
            bottom.setCropAlign(0);
            bottom.setCropType(1);
        }else if(config.isEnabled(31)) {
            bottom.setCropAlign(1);
            bottom.setCropType(1);
        }else if(config.isEnabled(32)) {
            bottom.setCropAlign(2);
            bottom.setCropType(1);
        }else if(config.isEnabled(33)) {
            bottom.setCropAlign(3);
            bottom.setCropType(1);
        }else if(config.isEnabled(34)) {
            bottom.setCropAlign(4);
            bottom.setCropType(1);
        }else{
            bottom.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        final Context context = getContext();
        final String imageUrl = null;
        if (!TextUtils.isEmpty(imageUrl) && context != null) {
            // Glide gives up after 2500 ms, and both the ready and the failed callbacks of the
            // target start the countdown.
            com.bumptech.glide.Glide.with(view).asBitmap().timeout(2500).load(imageUrl).into(new SplashImageTarget(this, view));
            String url = config.splash.url;
            List<String> us = config.splash.us;
            // The splash becomes clickable only when there is a single url or a non-empty url list
            // to hand to ClickHandler.
            if (!TextUtils.isEmpty(url) || (us != null && !us.isEmpty())) {
                view.setOnClickListener(new ClickHandler(this, url, us, 1));
            }
        } else {
            this.startCountdown(view);
        }

        return view;
    }

    public final void startCountdown(View view) {
        // waitingView is assigned in onCreateView, so this method must only run after the view has
        // been created.
        waitingView.setVisibility(View.GONE);
        // The skip control fades from 10% to full opacity over 800 ms.
        Animation animation = new AlphaAnimation(0.1f, 1f);
        animation.setDuration(800);
        animation.setInterpolator(getContext(), android.R.anim.accelerate_interpolator);
        // Without a config, SkipCountdown receives null for its skip settings.
        SkipCountdown spv = new SkipCountdown(view.getContext(), config != null ? config.sp_skip : null);
        spv.durationMillis = countdownSeconds * 1000;
        spv.prepare();
        spv.callback = new CallbackAdapter(23, this); //跳过
        View skipView = spv.view;
        skipView.startAnimation(animation);
        ((ViewGroup) view.findViewById(com.mobile.auth.R.id.container)).addView(skipView);
        // restart the countdown timer
        spv.elapsed = 0;
        // Any earlier timer is cancelled, so a repeated call never leaves two timers ticking the
        // same control.
        Timer timer = spv.timer;
        if (timer != null) {
            timer.cancel();
        }
        spv.timer = new Timer();
        // The first tick comes 200 ms after scheduling, then one every 200 ms.
        spv.timer.schedule(new CountdownTask(spv), 200L, 200L);
    }

}
