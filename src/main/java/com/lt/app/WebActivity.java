package com.lt.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import com.lt.plugin.Tools;
import com.lt.plugin.WebViewContainer;

import app.startup.SplashFragment;
import app.webview.DrawerMenuController;
import app.webview.LongClickHandler;
import app.webview.WebController;
import model.AppConfig;
import web.BitmapLoader;

/**
 * The app's page: a web view in a drawer layout. The config is loaded on create; its start URL,
 * drawer, long-press menu and splash follow through WebActivityCallback and loadStartUrl.
 */
public class WebActivity extends ForceDarkActivity {
    public WebController controller;
    public BitmapLoader webView;
    public DrawerLayout drawerLayout;
    public DrawerMenuController drawerMenu;
    public LongClickHandler longClickHandler;
    public boolean pageReady = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        drawerLayout = new DrawerLayout(this);
        FrameLayout content = new FrameLayout(this);
        // the page's frame, as in activity_present (UploadTask's loading popup anchors on it)
        content.setId(net.hangdeng.h5.R.id.content);
        drawerLayout.addView(content, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(drawerLayout);
        controller = new WebController(new WebViewContainer(this, content));
        controller.init(App.getConfig(), false, null);
        webView = controller.webView;
        addLayoutListener();
        App.loadConfig(new WebActivityCallback(this, 0));
        sendLaunchBroadcast(getIntent());
        Tools.registerReceiver(this, stateReceiver, "ym_app_state_changed");
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(stateReceiver);
        super.onDestroy();
    }

    /** The app's state (AppLifecycleCallbacks) reaches the page as a window event of the same name. */
    public final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            webView.evaluateJavascript("window.dispatchEvent(new CustomEvent('ym_app_state_changed',{detail:{ym_app_enter_bg:"
                    + intent.getBooleanExtra("ym_app_enter_bg", false) + "}}))");
        }
    };

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sendLaunchBroadcast(intent);
    }

    /** A launch with k_LaunchedBroadCast_* extras (AudioPlayerService's notification) sends that broadcast. */
    void sendLaunchBroadcast(Intent intent) {
        String action = intent.getStringExtra("k_LaunchedBroadCast_Action");
        if (action != null) {
            Tools.dispatchIntent(this, new Intent(action).putExtra(intent.getStringExtra("k_LaunchedBroadCast_Key"), intent.getStringExtra("k_LaunchedBroadCast_Value")));
        }
    }

    @Override
    public View getWebView() {
        return webView;
    }

    /** The first call also sets the page up from the config: drawer, long-press menu, pull to refresh and splash. */
    public void loadStartUrl(String url) {
        AppConfig config = App.getConfig();
        if (!pageReady && config != null) {
            pageReady = true;
            getWebDelegate().config = config;
            controller.settings = config;
            if ("default".equals(config.theme.theme)) {
                webView.setForceDark(null);
            }
            longClickHandler = new LongClickHandler(webView, config.f1, config.f2, config);
            if (config.drawer != null) {
                drawerMenu = new DrawerMenuController(drawerLayout, webView, config.drawer);
            }
            if (config.page != null) {
                controller.refreshLayout.setEnabled(config.page.enablePullRefresh);
            }
            showSplash(this, config, config.guide != null && config.guide.imgs != null && config.guide.imgs.size() >= 2
                    && App.prefs().getInt("k_guide_ver", 0) < config.guide.verCode);
        }
        loadPage(url, true);
    }

    /** clearHistory drops the pages before this one, so back leaves the app from it. */
    public void loadPage(String url, boolean clearHistory) {
        if (clearHistory) {
            webView.clearHistory();
        }
        webView.loadUrl(url, App.instance.getHeaders(webView.getUrl()));
    }

    /** Shows the config's start page. */
    public void performDefaultAction() {
        AppConfig config = App.getConfig();
        if (config != null) {
            loadStartUrl(config.url);
        }
    }

    public void finishApp() {
        finishAffinity();
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /** The splash covers the page until its countdown ends; withGuide embeds the guide pages in it. */
    public static void showSplash(FragmentActivity activity, AppConfig config, boolean withGuide) {
        SplashFragment splash = new SplashFragment();
        splash.config = config;
        splash.countdownSeconds = config.sp_skip != null ? config.sp_skip.sec : 3;
        splash.showGuide = withGuide;
        splash.show(activity.getSupportFragmentManager(), "splash");
    }
}
