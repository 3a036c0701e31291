/*
 * Shows a toast saying the cache was cleared once the clearing job reports it is done, using the
 * web view context reached through the owning navigation listener.
 */
package app.webview;

import app.bridge.CacheUtils;

import com.lt.plugin.Tools;

import net.hangdeng.h5.R;

public final class ClearCacheCallback implements CacheUtils.DoneListener {
	public final NavigationListener owner;

	@Override
	public final void onDone() {
		Tools.showToast(this.owner.host.webView.getContext(), R.string.act_clear_cache_ok);
	}

	public ClearCacheCallback(NavigationListener owner) {
		this.owner = owner;
	}
}
