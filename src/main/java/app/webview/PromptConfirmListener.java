/*
 * Handles the OK button of the login prompt. It reads the two text fields from the inflated view
 * and passes them, as user name and password, to the auth handler behind the adapter's target.
 */
package app.webview;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import client.AuthCallback;

import net.hangdeng.h5.R;

public final class PromptConfirmListener implements DialogInterface.OnClickListener {
	public final View view;
	public final InputCallbackAdapter callback;

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		View view = this.view;
		// The view must contain both value1 and value2 fields, or findViewById returns null and
		// getText throws.
		EditText userField = view.findViewById(R.id.value1);
		EditText passwordField = view.findViewById(R.id.value2);
		String user = userField.getText().toString();
		String password = passwordField.getText().toString();
		((AuthCallback) this.callback.target).handler.proceed(user, password);
	}

	public PromptConfirmListener(View view, InputCallbackAdapter callback) {
		this.view = view;
		this.callback = callback;
	}
}
