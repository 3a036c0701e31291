/*
 * Handles taps in the navigation drawer. It closes the drawer first, then either opens a
 * configured entry or runs a built-in action on the host's web view.
 */
package app.webview;

import android.view.MenuItem;

import com.google.android.material.navigation.NavigationView;
import com.lt.app.ForceDarkActivity;
import com.lt.app.ScanUtils;
import com.lt.app.WebActivity;

import app.bridge.CacheUtils;
import app.bridge.ShareDialog;
import config.DrawerMenuItem;
import web.BitmapLoader;

public final class NavigationListener implements NavigationView.OnNavigationItemSelectedListener {
	public final DrawerMenuController host;

	public NavigationListener(DrawerMenuController host) {
		this.host = host;
	}

	/** Group 1 items are the config's entries by position; group 2 the built-in actions by fixed id. */
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		host.closeDrawer();
		BitmapLoader webView = host.webView;
		if (item.getGroupId() == 1) {
			// The item id is used as an index into the config list, so menu ids and list order
			// must stay in step; an id past the end throws.
			DrawerMenuItem m = host.config.ms.get(item.getItemId());
			host.openUrl(m.t, m.u);
			return true;
		}
		switch (item.getItemId()) {
			case 0: {
				ShareDialog.ShareResult share = new ShareDialog.ShareResult();
				share.url = webView.getUrl();
				share.title = webView.getTitle();
				ShareDialog dialog = ShareDialog.show(webView, share, null);
				if (dialog != null) {
					dialog.start(-1);
				}
				break;
			}
			case 1:
				webView.reload();
				break;
			case 2:
				// The callback shows a confirmation toast when clearing is done.
				CacheUtils.clearCache(new ClearCacheCallback(this));
				break;
			case 3:
				ScanUtils.scanFromMenu((ForceDarkActivity) webView.getContext(), webView);
				break;
			// Any id other than 0 to 3 finishes the app, so a new built-in item needs its own case
			// above.
			default:
				((WebActivity) webView.getContext()).finishApp();
				break;
		}
		return true;
	}
}
