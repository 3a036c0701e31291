/*
 * Tells the pending SSL error handler to proceed when its dialog button is clicked, so the page
 * loads despite the certificate error. Both kinds do the same thing.
 */
package app.webview;

import android.content.DialogInterface;

import client.SslErrorCallback;

public final class SslContinueListener implements DialogInterface.OnClickListener {
	public final int kind;
	public final SslErrorCallback sslHandler;

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (this.kind) {
			case 0: {
				this.sslHandler.handler.proceed();
				break;
			}
			default: {
				this.sslHandler.handler.proceed();
				break;
			}
		}
	}

	public SslContinueListener(SslErrorCallback sslHandler, int kind) {
		this.kind = kind;
		this.sslHandler = sslHandler;
	}
}
