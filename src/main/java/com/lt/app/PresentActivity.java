/*
 * Shows a page modally in its own web view, styled by a PresentModel parsed from the intent's
 * present_model JSON. onCreate picks the theme and layout from the status and navigation bar
 * flags, colors the title bar and its buttons for light or dark text, and moves the buttons below
 * a translucent status bar. It then builds a WebController on the content view and loads the
 * model's url. The controller reports title changes back here, page events are forwarded to it,
 * and finish plays a slide-down exit animation.
 */
package com.lt.app;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lt.plugin.PluginContext;
import com.lt.plugin.Tools;
import com.lt.plugin.WebViewContainer;

import model.NavigationBarConfig;
import model.PageEvent;
import model.PresentModel;
import model.StatusBarConfig;

import net.hangdeng.h5.R;

import app.webview.PresentActionBar;
import app.webview.PresentTopBar;
import app.webview.WebController;

import refresh.PullRefreshLayout;

import app.bridge.PageEventCallback;

import web.BitmapLoader;

public class PresentActivity extends PluginContext implements PageEventCallback, WebController.WebControllerListener {
    public WebController webHelper;
    public PresentTopBar titleBar;
    public PresentModel presentModel;

    @Override
    public final void finish() {
        super.finish();
        overridePendingTransition(R.anim.nothing, R.anim.slide_down);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 预处理：解析定义，并附加默认值
        presentModel = Tools.fromJson(getIntent().getStringExtra("present_model"), PresentModel.class);
        if (presentModel == null) {
            presentModel = new PresentModel();
        }
        presentModel.prepare();

        StatusBarConfig status = presentModel.statusBar;
        // The theme has to be set before setContentView for the layout to inflate with it; when
        // both flags are set, hidden takes precedence over translucent.
        if (status.hidden) {
            setTheme(R.style.PresentTheme_FullScreen);
        }
        else if (status.translucent) {
            setTheme(R.style.PresentTheme_TranslucentStatusBar);
        }
        else {
            setTheme(R.style.PresentTheme);
        }

        // The no-bar layout is chosen when the status bar is translucent or the navigation bar is
        // hidden; for example, translucent with a visible navigation bar still gets no bar. The
        // null checks below let the same styling code run with either layout.
        if (status.translucent || presentModel.navigationBar.hidden) {
            setContentView(R.layout.activity_present_nobar);
        }
        else {
            setContentView(R.layout.activity_present);
        }

        // 导航栏风格设置
        PresentTopBar navigationBar = this.titleBar = new PresentTopBar(this);
        navigationBar.activity = this;
        navigationBar.actions.presentActivity = this;
        NavigationBarConfig config = presentModel.navigationBar;
        // White is kept when backgroundColor is empty, and the same color later fills the status
        // bar.
        int background = Color.WHITE;
        // When true, this selects white text and the light icon set; when false, black text and
        // the dark icons.
        boolean lightFontColor = config.lightFontColor;
        if (!TextUtils.isEmpty(config.backgroundColor)) {
            background = ScanUtils.parseColor(background, config.backgroundColor);
        }
        if (navigationBar.navigationBar != null) {
            navigationBar.navigationBar.setBackgroundColor(background);
        }
        if (navigationBar.titleView != null) {
            navigationBar.titleView.setVisibility(config.hiddenTitle ? View.GONE : View.VISIBLE);
            navigationBar.titleView.setTextColor(lightFontColor ? Color.WHITE : Color.BLACK);
        }
        if (navigationBar.titleView != null) {
            navigationBar.titleView.setText(config.title);
        }

        // 右上角按钮风格
        PresentActionBar actions = navigationBar.actions;
        if (actions.leftAction != null) {
            actions.leftAction.setBackgroundResource(lightFontColor ? R.drawable.mp_bg_light : R.drawable.mp_bg_dark);
        }
        if (actions.rightAction != null) {
            actions.rightAction.setBackgroundResource(lightFontColor ? R.drawable.mp_bg_light : R.drawable.mp_bg_dark);
        }
        if (actions.moreButton != null) {
            actions.moreButton.setImageResource(lightFontColor ? R.drawable.ic_mp_more_light : R.drawable.ic_mp_more_dark);
        }
        if (actions.closeButton != null) {
            actions.closeButton.setImageResource(lightFontColor ? R.drawable.ic_mp_close_light : R.drawable.ic_mp_close_dark);
        }
        if (actions.homeButton != null) {
            // When a home button exists, hiddenHomeButton hides the whole left action group;
            // otherwise its icon is set and the group is shown. Without a home button, the left
            // group's visibility is left unchanged.
            if (config.hiddenHomeButton) {
                if (actions.leftAction != null) {
                    actions.leftAction.setVisibility(View.GONE);
                }
            }
            else {
                actions.homeButton.setImageResource(lightFontColor ? R.drawable.ic_mp_home_light : R.drawable.ic_mp_home_dark);
                if (actions.leftAction != null) {
                    actions.leftAction.setVisibility(View.VISIBLE);
                }
            }
        }

        // 透明状态栏时，按钮下移到状态栏以下
        presentModel.prepare();
        status = presentModel.statusBar;
        if (!status.hidden && status.translucent) {
            AppCompatActivity activity = actions.activity;
            int statusBarHeight;
            // The system dimen status_bar_height is looked up by name; getIdentifier returns 0
            // when it is absent, and the 24dp value covers that case.
            int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
            }
            else {
                // 24DP 是状态栏高度的推荐值
                statusBarHeight = Tools.dp2px(activity, 24.0F);
            }
            if (actions.leftAction != null) {
                // The top margin equals the status bar height so the buttons sit just below it;
                // the cast requires the parent to supply MarginLayoutParams.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) actions.leftAction.getLayoutParams();
                params.topMargin = statusBarHeight;
                actions.leftAction.setLayoutParams(params);
            }
            if (actions.rightAction != null) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) actions.rightAction.getLayoutParams();
                params.topMargin = statusBarHeight;
                actions.rightAction.setLayoutParams(params);
            }
        }

        // 设置状态栏风格
        Tools.setLightStatusBar(this, !lightFontColor);
        Window window = getWindow();
        if (window != null) {
            window.setStatusBarColor(background);
        }

        ViewGroup rootView = (ViewGroup) findViewById(com.mobile.auth.R.id.content);
        WebViewContainer webView = new WebViewContainer(this, rootView);
        WebController webHelper = this.webHelper = new WebController(webView);
        webHelper.listener = this;

        // init runs after listener is set, so any listener call made during init already reaches
        // this activity.
        webHelper.init(App.getConfig(), false, null);

        // 配置下拉刷新
        PullRefreshLayout refreshLayout = webHelper.refreshLayout;
        if (refreshLayout != null) {
            // Pull-to-refresh follows page.enablePullRefresh only when the controller created a
            // refresh layout.
            refreshLayout.setEnabled(presentModel.page.enablePullRefresh);
        }

        // 载入网址
        webHelper.webView.loadUrl(presentModel.url, null);
    }

    @Override
    public final void onWebViewAttached(BitmapLoader bitmapLoader) {
    }

    @Override
    public final void onTitleChanged(String title) {
        // A fixed title in the model takes precedence; page titles are shown only when the model's
        // title is empty.
        if (TextUtils.isEmpty(presentModel.navigationBar.title)) {
            TextView titleView = titleBar.titleView;
            if (titleView != null) {
                titleView.setText(title);
            }
        }
    }

    @Override
    public final void deliver(PageEvent event) {
        // Events that arrive before onCreate has created webHelper are dropped.
        if (webHelper != null) {
            webHelper.deliver(event);
        }
    }

    @Override
    public final boolean isPermitted() {
        return App.checkPermission(120);
    }
}
