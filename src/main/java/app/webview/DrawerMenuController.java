/*
 * Builds a start-edge navigation drawer from a DrawerConfig and routes its URLs. The constructor
 * colours the view from config strings and optionally adds a header with a background image or
 * colour and the app name. It adds one group-1 item per config entry, each with an icon fetched
 * asynchronously, then up to five built-in group-2 items toggled by config switches. Item
 * selection is delegated to NavigationListener. onClick and openUrl handle opening URLs, with
 * openUrl choosing the web view, the page's script engine or ViewHelper by scheme and mode.
 */
package app.webview;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.lt.app.App;
import com.lt.app.ViewHelper;
import com.lt.plugin.Tools;

import java.util.List;

import net.hangdeng.h5.R;

import app.flow.BitmapFetch;
import app.flow.BitmapResult;
import app.flow.ContextRef;
import app.flow.HttpCall;
import app.flow.HttpClient;
import app.flow.HttpDefaults;
import app.flow.HttpFuture;
import app.flow.HttpTask;
import app.flow.RequestBuilder;
import config.DrawerConfig;
import config.DrawerMenuItem;
import futures.CallHandle;
import web.BitmapLoader;

/**
 * 初始化侧滑菜单
 *
 */
public final class DrawerMenuController implements View.OnClickListener {
    public final DrawerConfig config;
    public final DrawerLayout drawerLayout;
    public final BitmapLoader webView;
    public static DrawerMenuController instance;
    public NavigationView navigationView = null;
    /**
     * URL opened by onClick; it is assigned elsewhere, and onClick ignores a null or empty value.
     */
    public String clickUrl = null;

    public DrawerMenuController(DrawerLayout drawer, BitmapLoader view, DrawerConfig config) {
        this.drawerLayout = drawer;
        this.webView = view;
        this.config = config;
        // The navigation view is inflated without a parent, then added to the drawer at the start
        // edge with wrap-content width and full height.
        this.navigationView = (NavigationView) View.inflate(view.getContext(), R.layout.drawer_nav, null);
        DrawerLayout.LayoutParams lp = new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.START;// 侧边工具条
        drawer.addView(this.navigationView, lp);
        this.navigationView.setNavigationItemSelectedListener(new NavigationListener(this));
        // The cb, ct and ci config strings must be colours Color.parseColor accepts, such as
        // #RRGGBB, or it throws IllegalArgumentException.
        this.navigationView.setBackgroundColor(Color.parseColor(this.config.cb));
        this.navigationView.setItemTextColor(ColorStateList.valueOf(Color.parseColor(this.config.ct)));
        this.navigationView.setItemIconTintList(ColorStateList.valueOf(Color.parseColor(this.config.ci)));
        if (config.isOn(0)) { // 菜单头部
            View headerView = this.navigationView.inflateHeaderView(R.layout.drawer_nav_header);
            if (this.config.isOn(1)) { // 设置背景图片
                ImageView img = headerView.findViewById(R.id.header_bg);
                img.setVisibility(View.VISIBLE);
                new HttpCall(HttpClient.create(img.getContext()).load("GET", this.config.hi)).into(img);
            } else { // 设置颜色
                headerView.setBackgroundColor(Color.parseColor(this.config.hc));
            }
            TextView tv = headerView.findViewById(com.igexin.hwp.R.id.text);
            tv.setText(App.stringOf(com.xiaomi.R.string.app_name));
            tv.setTextColor(Color.parseColor(this.config.ht));
        }
        Menu menu = this.navigationView.getMenu();
        List<DrawerMenuItem> ms = config.ms;
        if (ms != null && ms.size() > 0) {
            int mi = 0;
            for (DrawerMenuItem m : config.ms) {
                // Config entries go in group 1 with ids counted from 0 in list order, so the third
                // entry gets id 2. Built-in items reuse ids 0 to 4 in group 2, so only the group
                // tells them apart.
                MenuItem item = menu.add(1, mi, 0, m.n);
                // 异步加载菜单图标
                RequestBuilder builder = HttpClient.create(view.getContext());
                builder.load("GET", m.i);
                HttpCall bitmapBuilder = new HttpCall(builder);
                CallHandle future;
                // One of three result handles is chosen: a shared empty result when the icon URL
                // is missing, a handle completed at once from a cached bitmap, or a pending
                // HttpFuture filled by an HttpTask posted to the main-thread handler.
                if (bitmapBuilder.builder.uri == null) {
                    future = HttpDefaults.EMPTY_URI_RESULT;
                } else {
                    BitmapFetch fetcher = bitmapBuilder.fetchCached(0, 0);
                    if (fetcher.cached != null) {
                        future = new CallHandle<>();
                        BitmapResult info = fetcher.cached;
                        future.complete(info.error, info.value, null);
                    } else {
                        ContextRef contextReference = bitmapBuilder.builder.contextRef;
                        HttpFuture result = new HttpFuture();
                        result.contextRef = contextReference;
                        HttpClient.mainHandler.post(new HttpTask(bitmapBuilder, fetcher, result));
                        future = result;
                    }
                }
                // Whichever handle was chosen, MenuIconCallback receives its result together with
                // the menu item the icon belongs to.
                future.enqueue(new MenuIconCallback(this, item));
                mi++;
            }
        }
        Resources res = this.drawerLayout.getResources();
        // Each built-in entry is added only when its switch is on, with a fixed id regardless of
        // the others; refresh keeps id 1 even when share is off.
        if (config.isOn(6)) {
            menu.add(2, 0, 0, R.string.act_share_nemu).setIcon(res.getDrawable(R.drawable.ic6));
        }
        if (config.isOn(7)) {
            menu.add(2, 1, 0, R.string.act_refresh).setIcon(res.getDrawable(R.drawable.ic7));
        }
        if (config.isOn(8)) {
            menu.add(2, 2, 0, R.string.act_clear_cache).setIcon(res.getDrawable(R.drawable.ic8));
        }
        if (config.isOn(9)) {
            menu.add(2, 3, 0, R.string.act_scan).setIcon(res.getDrawable(R.drawable.ic9));
        }
        if (config.isOn(10)) {
            menu.add(2, 4, 0, R.string.act_exit).setIcon(res.getDrawable(R.drawable.ic10));
        }
    }

    @Override
    public void onClick(View v) {
        if (TextUtils.isEmpty(this.clickUrl))
            return;
        closeDrawer();
        openUrl(0, this.clickUrl);
    }

    /**
     * Returns true only if the start drawer was open and a close was requested.
     */
    public final boolean closeDrawer() {
        if (this.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            this.drawerLayout.closeDrawer(GravityCompat.START);
            return true;
        }
        return false;
    }

    /**
     * Mode 0 loads http, https and file URLs in this web view, while other modes hand them to
     * ViewHelper.openUrl, passing true only for mode 2. javascript: URLs run in the page whatever
     * the mode, and every other scheme goes to ViewHelper.openUrl with false.
     */
    public final void openUrl(int mode, String url) {
        url = Tools.resolveUrl(webView.getContext(), url);
        // A URL that resolves to null or empty is dropped.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url) || url.startsWith("file:")) {
            if (mode == 0) {
                webView.loadUrl(url, null);
            } else {
                ViewHelper.openUrl(webView.getContext(), url, null, mode == 2);
            }
        } else if (URLUtil.isJavaScriptUrl(url)) {
            webView.runJavascriptUrl(url);
        } else {
            ViewHelper.openUrl(webView.getContext(), url, null, false);
        }
    }
}
