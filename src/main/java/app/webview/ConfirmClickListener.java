/*
 * Handles a dialog's accept button. Kind 0 answers a confirm callback with true, and any other
 * kind passes Boolean.TRUE to a value callback. The caller must pass the matching callback type
 * because onClick casts it.
 */
package app.webview;

import android.content.DialogInterface;

import com.lt.plugin.ValueCallback2;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
	public final int kind;
	public final Object callback;

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (this.kind) {
			case 0: {
				((ConfirmDialog.Callback) this.callback).onResult(true);
				break;
			}
			default: {
				((ValueCallback2) this.callback).onValue(Boolean.TRUE);
				break;
			}
		}
	}

	public ConfirmClickListener(int kind, Object callback) {
		this.kind = kind;
		this.callback = callback;
	}
}
