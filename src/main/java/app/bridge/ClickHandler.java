/*
 * One click listener used by two screens, picked by kind. For kind 0 it hit-tests a stored point
 * against an image map's areas and reports the first matching area's name to the page. For any
 * other kind it closes the splash fragment and opens its link. The owner, first and second fields
 * are cast per kind, so callers must pass the matching types.
 */
package app.bridge;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import app.image.ImageMap;
import app.startup.SplashFragment;
import com.lt.app.ViewHelper;

import java.util.HashMap;
import java.util.List;

public final class ClickHandler implements View.OnClickListener {
    public final DialogInterface.OnDismissListener owner;
    public final Object first;
    public final Object second;
    public final int kind;

    public ClickHandler(DialogInterface.OnDismissListener o, Object f, Object s, int k) {
        kind = k;
        owner = o;
        first = f;
        second = s;
    }

    @Override
    public void onClick(View it) {
        // kind 0: tap on an image map area; otherwise a link click in the splash fragment
        switch (kind) {
            case 0: {
                final ImageMapDialog bridge = (ImageMapDialog) owner;
                final ImageMap imageMap = (ImageMap) first;
                final int[] pos = (int[]) second;
                for (final ImageMap.Area area : imageMap.areas) {
                    if (area == null) continue;
                    // Bounds are strict, so a point on an edge misses. Example: an area with left
                    // 10 and width 20 matches only x strictly between 10 and 30.
                    if (pos[0] > area.left && pos[0] < area.left + area.width && pos[1] > area.top && pos[1] < area.top + area.height) {
                        HashMap<String, String> p = new HashMap<>(1);
                        p.put("name", area.name);
                        ImageMapDialog.dispatch("onAreaClick", bridge.callbackId, p, bridge.webView);
                        // Only the first area in list order that contains the point is reported,
                        // even when areas overlap.
                        break;
                    }
                }
                break;
            }
            default: {
                final SplashFragment fragment = (SplashFragment) owner;
                final String url = (String) first;
                @SuppressWarnings({"unchecked", "rawtypes"}) final List<String> urls = (List) second;
                // The fragment is dismissed before any link is tried, so it closes even when
                // nothing opens.
                fragment.dismissAllowingStateLoss();
                // A single non-empty url takes priority, and the urls list is then ignored.
                if (!TextUtils.isEmpty(url)) {
                    ViewHelper.openUrl(fragment.getContext(), url, null, false);
                    return;
                }
                // try each link until one can be opened
                if (urls == null || urls.isEmpty()) return;
                for (String link : urls) {
                    // The loop stops at the first link for which openUrl returns true.
                    if (ViewHelper.openUrl(fragment.getContext(), link, null, true)) break;
                }
                break;
            }
        }
    }
}
