/*
 * Reports a confirm dialog closed by cancelling, such as a tap outside it, to its callback as a
 * declined result.
 */
package app.webview;

import android.content.DialogInterface;

public final class CancelListener implements DialogInterface.OnCancelListener {
	public final ConfirmDialog.Callback callback;

	@Override
	public final void onCancel(DialogInterface dialog) {
		this.callback.onResult(false);
	}

	public CancelListener(ConfirmDialog.Callback callback) {
		this.callback = callback;
	}
}
