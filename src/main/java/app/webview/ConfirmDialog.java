/*
 * Shows a cancellable OK/Cancel confirmation and routes the ways of closing it to one callback. OK
 * and the enter keys report true, while Cancel, back and cancelling report false.
 */
package app.webview;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.lt.app.App;

import net.hangdeng.h5.R;

public final class ConfirmDialog {
	public final Context context;

	public final void showConfirm(String message, Callback callback) {
		// Prefer the current activity; fall back to the stored context
		Context context = App.instance.lifecycleCallbacks.currentActivity;
		// A finishing or non-AppCompat activity is not used to host the dialog, so the stored
		// context is used instead. That context must itself be able to show an AlertDialog.
		if (!(context instanceof AppCompatActivity) || ((AppCompatActivity) context).isFinishing()) {
			context = this.context;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setTitle(R.string.confirm);
		builder.setCancelable(true);
		builder.setPositiveButton(context.getString(android.R.string.ok),
				new ConfirmClickListener(0, callback));
		builder.setNegativeButton(context.getString(android.R.string.cancel),
				new ClickListener(1, callback));
		builder.setOnCancelListener(new CancelListener(callback));
		builder.setOnKeyListener(new KeyListener(callback));
		builder.show();
	}

	public ConfirmDialog(Context context) {
		this.context = context;
	}

	public interface Callback {
		void onResult(boolean confirmed);
	}
}
