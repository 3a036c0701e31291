package app.webview;

import web.BitmapLoader;
import web.PermissionListener;

public class LocationPermissionHandler implements PermissionListener {
	public final ChromeClient callback;
	public final String[] LOCATION_PERMISSIONS;
	public final BitmapLoader webView;
	public ConfirmDialog dialog;

	public LocationPermissionHandler(BitmapLoader webView, ChromeClient callback) {
		this.LOCATION_PERMISSIONS = new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
		this.dialog = null;
		this.webView = webView;
		this.callback = callback;
	}
}
