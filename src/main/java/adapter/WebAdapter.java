package adapter;

import android.webkit.WebViewClient;

/**
 * The web view's page client with WebViewClient's handling: pages and links load inside the web
 * view. Kept as a base for compat.LegacyAdapter.
 */
public class WebAdapter extends WebViewClient {
}
