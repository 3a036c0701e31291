/*
 * Adapts a two-argument permission or choice result to one of four follow-up actions, chosen by
 * the kind passed to the constructor. Target and payload are untyped and each branch casts them,
 * so the constructor arguments must match the kind. Kind 0 answers a WebView geolocation prompt,
 * and kind 1 hands a download request to the shared dispatcher. Kind 2 records file-choosing
 * consent and resumes a permission request, and any other kind reports a grant result to a page
 * callback as JSON.
 */
package app.webview;

import android.content.SharedPreferences;
import android.webkit.GeolocationPermissions;

import com.lt.plugin.ResultCallback;
import com.lt.plugin.Tools;
import com.lt.plugin.fs.Fs;

import app.bridge.FileChooser;
import app.jsbridge.JsCallback;
import bridge.PermissionRequester;
import download.DownloadRequest;

import java.io.Serializable;

public final class ChoiceCallback implements ResultCallback {
	public final int kind;
	public final Object target;
	public final Object payload;

	@Override
	public final void onResult(Object value, Serializable extra) {
		switch (this.kind) {
			case 0: {
				GeolocationPermissions.Callback callback = (GeolocationPermissions.Callback) this.target;
				String origin = (String) this.payload;
				// The third argument, true, asks the WebView to retain this decision for the
				// origin.
				callback.invoke(origin, (Boolean) value, true);
				break;
			}
			case 1: {
				Fs fs = (Fs) this.target;
				DownloadRequest request = (DownloadRequest) this.payload;
				Fs.DownloadDispatcher.Holder.instance.dispatch(request, fs.downloader);
				break;
			}
			case 2: {
				PermissionRequester requester = (PermissionRequester) this.target;
				SharedPreferences preferences = (SharedPreferences) this.payload;
				if ((Boolean) value) {
					preferences.edit().putBoolean("file_choose_agreed", true).apply();
					requester.proceed();
				} else {
					PermissionRequester.Listener listener = requester.listener;
					if (listener != null) {
						listener.onResult(null);
					}
					Tools.showToast(requester.context, "缺少相册权限");
				}
				break;
			}
			default: {
				FileChooser.Bridge bridge = (FileChooser.Bridge) this.target;
				JsCallback jsCallback = (JsCallback) this.payload;
				Boolean granted = (Boolean) value;
				Boolean neverAskAgain = (Boolean) extra;
				// For example, granted true with extra false sends
				// {"granted":true,"neverAskAgain":false}. A null extra is printed as null.
				bridge.chooser.sendResult(0, "{\"granted\":" + granted + ",\"neverAskAgain\":" + neverAskAgain + "}", jsCallback, false);
				break;
			}
		}
	}

	public ChoiceCallback(Object target, int kind, Object payload) {
		this.kind = kind;
		this.target = target;
		this.payload = payload;
	}
}
