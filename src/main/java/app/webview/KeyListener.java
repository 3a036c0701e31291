/*
 * Maps hardware keys on the confirm dialog onto its confirm callback.
 */
package app.webview;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class KeyListener implements DialogInterface.OnKeyListener {
	public final ConfirmDialog.Callback callback;

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Back declines; enter and numpad enter confirm
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			callback.onResult(false);
			// Returning false leaves the back key unconsumed, so the dialog's default handling
			// still closes it.
			return false;
		}
		if ((keyCode != KeyEvent.KEYCODE_ENTER) && (keyCode != KeyEvent.KEYCODE_NUMPAD_ENTER)) {
			return false;
		}
		// The dialog is dismissed before the callback runs, and returning true consumes the key.
		dialog.dismiss();
		callback.onResult(true);
		return true;
	}

	public KeyListener(ConfirmDialog.Callback callback) {
		this.callback = callback;
	}
}
