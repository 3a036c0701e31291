package webapi;

import android.webkit.WebChromeClient;

/**
 * The web view's browser client (script dialogs, progress, titles) with WebChromeClient's
 * handling. Kept as a base for compat.LegacyBridge.
 */
public class WebApi extends WebChromeClient {
}
