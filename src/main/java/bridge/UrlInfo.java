package bridge;

import android.net.Uri;
import android.text.TextUtils;

import com.lt.app.App;

import model.AppConfig;

/**
 * Where a link opens when the config leaves it open: links of the start URL's site stay in the app,
 * apk downloads go outside. matched is false for every other link.
 */
public final class UrlInfo {
    public boolean matched;
    public boolean external;

    public static UrlInfo match(String url) {
        UrlInfo info = new UrlInfo();
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        if (path != null && path.toLowerCase().endsWith(".apk")) {
            info.matched = true;
            info.external = true;
            return info;
        }
        AppConfig config = App.getConfig();
        String host = uri.getHost();
        String startHost = config != null && config.url != null ? Uri.parse(config.url).getHost() : null;
        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(startHost)
                && (host.equals(startHost) || host.endsWith("." + startHost))) {
            info.matched = true;
        }
        return info;
    }
}
