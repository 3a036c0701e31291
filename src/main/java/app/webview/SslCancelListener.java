/*
 * Cancels the pending SSL error handler when its dialog button is clicked, which stops loading the
 * page that has the certificate error. Both kinds do the same thing.
 */
package app.webview;

import android.content.DialogInterface;

import client.SslErrorCallback;

public final class SslCancelListener implements DialogInterface.OnClickListener {
	public final int kind;
	public final SslErrorCallback sslHandler;

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (this.kind) {
			case 0: {
				this.sslHandler.handler.cancel();
				break;
			}
			default: {
				this.sslHandler.handler.cancel();
				break;
			}
		}
	}

	public SslCancelListener(SslErrorCallback sslHandler, int kind) {
		this.kind = kind;
		this.sslHandler = sslHandler;
	}
}
