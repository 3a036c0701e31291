/*
 * Turns an HTML string into styled text, using the flag-taking fromHtml from API 24 and the
 * one-argument form below that.
 */
package text;

import android.os.Build;
import android.text.Html;

/** HTML text for TextViews (links become URLSpans). */
public final class HtmlText {
    public static CharSequence fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }
}
