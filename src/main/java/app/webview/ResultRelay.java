/*
 * Adapts a two-argument result callback to a handler chosen by kind. Kind 0 forwards a boolean to
 * a ResultHandler, kind 1 forwards it to a permission callback, and kind 2 tells a share dialog
 * whether sharing succeeded. Every other kind passes an integer and a string to an
 * IndexedCallback.
 */
package app.webview;

import com.lt.plugin.PluginContext;
import com.lt.plugin.ResultCallback;

import app.bridge.IndexedCallback;
import app.bridge.ShareDialog;

import java.io.Serializable;

public final class ResultRelay implements ResultCallback {
	public final int kind;
	public final Object target;

	public ResultRelay(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void onResult(Object value, Serializable extra) {
		switch (this.kind) {
			case 0: {
				ResultHandler handler = (ResultHandler) this.target;
				handler.onValue((Boolean) value);
				break;
			}
			case 1: {
				PluginContext.PermissionCallback callback = (PluginContext.PermissionCallback) this.target;
				callback.onPermission((Boolean) value);
				break;
			}
			case 2: {
				ShareDialog dialog = (ShareDialog) this.target;
				Integer code = (Integer) value;
				// A result code of 0 counts as success, and any other code, for example 1, reports
				// failure.
				dialog.onShared(code.intValue() == 0);
				break;
			}
			case 3: {
				((IndexedCallback) this.target).dispatch((Integer) value, (String) extra);
				break;
			}
			case 4: {
				((IndexedCallback) this.target).dispatch((Integer) value, (String) extra);
				break;
			}
			default: {
				((IndexedCallback) this.target).dispatch((Integer) value, (String) extra);
				break;
			}
		}
	}
}
