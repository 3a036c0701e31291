/*
 * Runs a follow-up when a dialog is dismissed. Kind 0 tells an action-sheet listener it was
 * dismissed, and any other kind finishes the owning web activity, so closing that dialog also
 * closes the screen.
 */
package app.webview;

import android.content.DialogInterface;

import com.lt.app.WebActivity;

public final class DismissHandler implements DialogInterface.OnDismissListener {
	public final int kind;
	public final Object owner;

	@Override
	public final void onDismiss(DialogInterface dialog) {
		switch (this.kind) {
			case 0: {
				((ui.async.ActionSheetDialog.Listener) this.owner).onDismissed(true);
				break;
			}
			default: {
				WebActivity activity = (WebActivity) this.owner;
				activity.finish();
				break;
			}
		}
	}

	public DismissHandler(int kind, Object owner) {
		this.kind = kind;
		this.owner = owner;
	}
}
