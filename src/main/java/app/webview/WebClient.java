/*
 * Reacts to web view events: it injects a page script when each page finishes, asks the user about
 * SSL errors, cancels auth requests, and decides where each navigated link opens. Routing goes in
 * order: non-app URLs open externally, then a page-chosen or configured browser or self target
 * applies, then the app-wide external-link setting. Whatever remains loads in this web view with
 * the app's headers. Every branch of shouldOverrideUrlLoading returns true, so the WebView itself
 * never loads the link.
 */
package app.webview;

import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import client.AuthCallback;
import client.SslErrorCallback;

import com.lt.app.App;
import com.lt.app.CallbackDispatcher;
import com.lt.app.ViewHelper;
import com.lt.plugin.Tools;

import model.AppConfig;
import model.Page;
import bridge.UrlInfo;
import web.BitmapLoader;
import web.UrlRequest;
import web.WebViewListener;

import net.hangdeng.h5.R;

public final class WebClient implements WebViewListener {
	public final Context context;
	public final BitmapLoader webView;

	@Override
	public final void onLoadResource(String url) {
	}

	@Override
	public final void onPageFinished(String url) {
		// 注入页面脚本 window.ym (the loader's callback keeps it in AdUtils.scripts)
		new CallbackDispatcher("inject", 0, webView).onComplete(null, Tools.readAsset(context, "ym-inject.js"));
	}

	@Override
	public final void onPageStarted(String url) {
	}

	@Override
	public final void onReceivedSslError(BitmapLoader view, SslErrorCallback callback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
		Context context = view.getContext();
		String host = "";
		try {
			// If the host cannot be read, it stays empty and the message is still shown.
			host = Uri.parse(callback.webView.getUrl()).getHost();
		} catch (Exception e) {
		}
		// The dialog is not cancelable, so the handler is answered only through one of the two
		// buttons.
		builder.setMessage(context.getString(R.string.ssl_error, host)).setNegativeButton(R.string.ssl_continue, new SslContinueListener(callback, 0)).setPositiveButton(R.string.ssl_cancel, new SslCancelListener(callback, 0)).setCancelable(false).create().show();
	}

	@Override
	public final boolean shouldIgnoreUrl(BitmapLoader view, UrlRequest request) {
		return false;
	}

	@Override
	public final WebResourceResponse shouldInterceptRequest(BitmapLoader view, String url) {
		return null;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(BitmapLoader view, UrlRequest request) {
		String url = request.url;
		if (!ViewHelper.isAppUrl(url)) {
			ViewHelper.openExternal(this.context, url, this.webView.getUrl(), false);
			return true;
		}
		// A page may force where a link opens with the "xapp-target" query parameter
		String target;
		// The parameter name must appear after the first character; otherwise, or for an empty
		// URL, no target is read.
		if (!TextUtils.isEmpty(url) && url.indexOf("xapp-target") >= 1) {
			target = Uri.parse(url).getQueryParameter("xapp-target");
		} else {
			target = null;
		}
		AppConfig config = App.getConfig();
		Page page = config != null ? config.page : null;
		// The browser target is checked before self, so for example ?xapp-target=browser opens
		// externally even if the config would open the URL in place.
		if ("browser".equals(target) || (page != null && page.opensInBrowser(url))) {
			ViewHelper.openExternal(this.context, url, this.webView.getUrl(), true);
			return true;
		}
		if ("self".equals(target) || (page != null && page.opensInSelf(url))) {
			this.webView.loadUrl(url, App.instance.getHeaders(this.webView.getUrl()));
			return true;
		}
		// With app flag 1 off, links stay in the app. With it on, a matching UrlInfo rule decides,
		// and otherwise config flag 2 decides.
		boolean external = App.isEnabled(1);
		if (external) {
			UrlInfo info = UrlInfo.match(url);
			if (info.matched) {
				external = info.external;
			} else {
				external = App.getConfig().isEnabled(2);
			}
		}
		// Config flag 17 overrides external opening and keeps the link in this web view.
		if (external && !App.getConfig().isEnabled(17)) {
			ViewHelper.openExternal(this.context, url, this.webView.getUrl(), false);
			return true;
		}
		this.webView.loadUrl(url, App.instance.getHeaders(this.webView.getUrl()));
		return true;
	}

	public WebClient(Context context, BitmapLoader webView) {
		this.context = context;
		this.webView = webView;
	}

	@Override
	public final void onCancelRequest(BitmapLoader view, AuthCallback callback) {
		if (callback != null) {
			callback.handler.cancel();
		}
	}
}
