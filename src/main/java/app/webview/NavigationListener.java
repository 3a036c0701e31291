package app.webview;

import com.google.android.material.navigation.NavigationView;

public final class NavigationListener implements NavigationView.b_2 {
	public final DrawerMenuController host;

	public NavigationListener(DrawerMenuController host) {
		this.host = host;
	}
}
