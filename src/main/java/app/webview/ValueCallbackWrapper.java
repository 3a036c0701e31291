/*
 * Forwards picked file URIs to the wrapped WebView callback, logging any exception it throws
 * instead of passing it to the caller.
 */
package app.webview;

import android.net.Uri;
import android.webkit.ValueCallback;

public final class ValueCallbackWrapper implements ValueCallback<Uri[]> {
	public final ValueCallback callback;

	@Override
	public final void onReceiveValue(Uri[] uris) {
		try {
			this.callback.onReceiveValue(uris);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ValueCallbackWrapper(ValueCallback callback) {
		this.callback = callback;
	}
}
