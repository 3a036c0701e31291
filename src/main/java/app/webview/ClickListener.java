/*
 * Handles a dialog's decline button for three callback shapes, cast by kind. Kind 0 cancels the
 * handler behind an auth prompt, and kind 1 answers a confirm callback with false. Any other kind
 * passes Boolean.FALSE to a value callback.
 */
package app.webview;

import android.content.DialogInterface;

import client.AuthCallback;

import com.lt.plugin.ValueCallback2;

public final class ClickListener implements DialogInterface.OnClickListener {
	public final int kind;
	public final Object target;

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (this.kind) {
			case 0: {
				((AuthCallback) ((InputCallbackAdapter) this.target).target).handler.cancel();
				break;
			}
			case 1: {
				((ConfirmDialog.Callback) this.target).onResult(false);
				break;
			}
			default: {
				((ValueCallback2) this.target).onValue(Boolean.FALSE);
				break;
			}
		}
	}

	public ClickListener(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}
}
