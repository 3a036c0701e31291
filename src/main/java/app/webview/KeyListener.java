package app.webview;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class KeyListener implements DialogInterface.OnKeyListener {
	public final ConfirmDialog.Callback callback;

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		ConfirmDialog.Callback callback = this.callback;
		// Back declines; enter and numpad enter confirm
		if (keyCode == 4) {
			callback.onResult(false);
			return false;
		}
		if ((keyCode != 66) && (keyCode != 160)) {
			return false;
		}
		dialog.dismiss();
		callback.onResult(true);
		return true;
	}

	public KeyListener(ConfirmDialog.Callback callback) {
		this.callback = callback;
	}
}
