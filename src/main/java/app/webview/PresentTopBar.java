/*
 * Looks up the present screen's navigation bar and title and builds its action bar, which
 * registers its own click listeners on the buttons. This class's onClick handles only the home id,
 * reloading the present model's URL, and does nothing while activity is null.
 */
package app.webview;

import android.view.View;
import android.widget.TextView;

import com.lt.app.PresentActivity;

import net.hangdeng.h5.R;

/**
 * 顶部导航栏，包含标题和左、右动作
 *
 */
public final class PresentTopBar implements View.OnClickListener {
    public final View navigationBar;
    public final TextView titleView;
    public final PresentActionBar actions;
    public PresentActivity activity;

    public PresentTopBar(PresentActivity activity) {
        navigationBar = activity.findViewById(R.id.present_navigation_bar);
        titleView = activity.findViewById(R.id.mp_title);
        actions = new PresentActionBar(activity);
    }

    @Override
    public void onClick(View v) {
        if (activity == null) return;
        switch (v.getId()) {
            case R.id.mp_home:
                activity.webHelper.webView.loadUrl(activity.presentModel.url, null);
                break;
        }
    }
}
