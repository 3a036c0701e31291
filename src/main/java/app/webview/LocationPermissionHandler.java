/*
 * Answers a web page's requests for location, camera and microphone by asking for the matching
 * Android runtime permissions through the hosting plugin context, then passing the outcome back to
 * the WebView. Geolocation answers go through a kind 0 ChoiceCallback, and media answers go
 * through a kind 0 ResultHandler. The web view's context must be a PluginContext, or the casts
 * fail.
 */
package app.webview;

import android.Manifest;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;

import com.lt.plugin.PluginContext;

import java.util.ArrayList;

import web.BitmapLoader;
import web.PermissionListener;

public class LocationPermissionHandler implements PermissionListener {
	public final FileChooser chromeClient;
	/**
	 * Coarse and fine location are always requested together as one pair.
	 */
	public final String[] LOCATION_PERMISSIONS;
	public final BitmapLoader webView;
	public ConfirmDialog dialog;

	public LocationPermissionHandler(BitmapLoader webView, FileChooser chromeClient) {
		this.LOCATION_PERMISSIONS = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
		this.dialog = null;
		this.webView = webView;
		this.chromeClient = chromeClient;
	}

	/** The page gets location access when the app holds the location permissions. */
	@Override
	public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
		((PluginContext) webView.getContext()).requestPermissions(new ChoiceCallback(callback, 0, origin), LOCATION_PERMISSIONS);
	}

	/** Camera and microphone requests need the matching app permissions; other resources are denied. */
	@Override
	public void onPermissionRequest(PermissionRequest request) {
		String[] resources = request.getResources();
		ArrayList<String> permissions = new ArrayList<>();
		for (String resource : resources) {
			if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resource)) {
				permissions.add(Manifest.permission.CAMERA);
			} else if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resource)) {
				permissions.add(Manifest.permission.RECORD_AUDIO);
			}
		}
		// On a grant, the handler grants the page's full original resource list, not only the
		// camera and audio entries.
		ResultHandler handler = new ResultHandler(request, 0, resources);
		// When no resource maps to a permission, for example a request for protected media ID
		// only, the request is denied at once with no permission prompt.
		if (permissions.isEmpty()) {
			handler.onValue(Boolean.FALSE);
			return;
		}
		((PluginContext) webView.getContext()).requestPermissions((granted, neverAskAgain) -> handler.onValue(granted), permissions.toArray(new String[0]));
	}
}
