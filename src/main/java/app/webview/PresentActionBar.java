/*
 * Wires the home, more and close buttons of a present screen's top bar to one click handler. The
 * constructor looks views up in the given activity and registers the listener only on buttons the
 * layout contains; the side action areas are looked up but get no listener. Clicks act on
 * presentActivity, not the constructor's activity, and are ignored while it is null.
 */
package app.webview;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.lt.app.PresentActivity;

import net.hangdeng.h5.R;

/**
 * 顶部左右两侧的动作按钮
 *
 */
public final class PresentActionBar implements View.OnClickListener {
    public final PresentActivity activity;
    @Nullable
    public PresentActivity presentActivity;
    /**
     * 左上角对象
     */
    @Nullable
    public final ImageView homeButton;
    /**
     * 左、右两侧动作区域
     */
    public final View leftAction, rightAction;
    /**
     * 右上角更多
     */
    @Nullable
    public final ImageView moreButton;
    /**
     * 右上角关闭
     */
    @Nullable
    public final ImageView closeButton;

    public PresentActionBar(PresentActivity activity) {
        this.activity = activity;
        leftAction = activity.findViewById(R.id.mp_action_left);
        homeButton = activity.findViewById(R.id.mp_home);
        if (homeButton != null) {
            homeButton.setOnClickListener(this);
        }
        rightAction = activity.findViewById(R.id.mp_action_right);
        moreButton = activity.findViewById(R.id.mp_more);
        closeButton = activity.findViewById(R.id.mp_close);

        if (moreButton != null) {
            moreButton.setOnClickListener(this);
        }

        if (closeButton != null) {
            closeButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (presentActivity == null) return;
        // The more button is registered, but its case does nothing.
        switch (v.getId()) {
            case R.id.mp_home:
                presentActivity.webHelper.webView.loadUrl(presentActivity.presentModel.url, null);
                break;
            case R.id.mp_close:
                presentActivity.finish();
                break;
            case R.id.mp_more:
                break;
        }
    }
}
