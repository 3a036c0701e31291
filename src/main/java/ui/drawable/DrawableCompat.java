/*
 * Forwards tint, tint-list and tint-mode calls straight to the matching Drawable methods through
 * the nested DrawableApi21 helpers, with no version check or fallback. DrawableApi21 also forwards
 * hotspot, theme, color-filter and XML-inflate calls, and DrawableApi23 forwards getting and
 * setting the layout direction. Every helper is a static one-line pass-through, so a null drawable
 * fails with NullPointerException on its first call.
 */
package ui.drawable;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Helper for accessing features in {@link Drawable}.
 */
public final class DrawableCompat {

    /**
     * The tint is a packed ARGB color int, handed unchanged to Drawable.setTint.
     */
    public static void setTint(Drawable drawable,
                               int tint) {
        DrawableCompat.DrawableApi21.setTint(drawable, tint);
    }

    public static void setTintList(Drawable drawable,
                                   ColorStateList tint) {
        DrawableCompat.DrawableApi21.setTintList(drawable, tint);
    }

    public static void setTintMode(Drawable drawable,
                                   PorterDuff.Mode tintMode) {
        DrawableCompat.DrawableApi21.setTintMode(drawable, tintMode);
    }

    /**
     * setLayoutDirection returns the Drawable's own boolean, which Android defines as whether the
     * change altered its appearance and it needs redrawing.
     */
    public static final class DrawableApi23 {
        public static int getLayoutDirection(Drawable drawable) {
            return drawable.getLayoutDirection();
        }

        public static boolean setLayoutDirection(Drawable drawable,
                                                 int layoutDirection) {
            return drawable.setLayoutDirection(layoutDirection);
        }
    }

    public static final class DrawableApi21 {
        public static void setTint(Drawable drawable, int tint) {
            drawable.setTint(tint);
        }

        public static void setTintList(Drawable drawable, ColorStateList tint) {
            drawable.setTintList(tint);
        }

        public static void setTintMode(Drawable drawable, PorterDuff.Mode tintMode) {
            drawable.setTintMode(tintMode);
        }

        /**
         * The hotspot coordinates pass through unchanged, and the Drawable decides how to use
         * them.
         */
        public static void setHotspot(Drawable drawable, float x, float y) {
            drawable.setHotspot(x, y);
        }

        public static void setHotspotBounds(Drawable drawable, int left, int top, int right,
                                            int bottom) {
            drawable.setHotspotBounds(left, top, right, bottom);
        }

        public static void applyTheme(Drawable drawable, Resources.Theme t) {
            drawable.applyTheme(t);
        }

        /**
         * Returns the Drawable's own answer, so callers can check it before calling applyTheme.
         */
        public static boolean canApplyTheme(Drawable drawable) {
            return drawable.canApplyTheme();
        }

        public static ColorFilter getColorFilter(Drawable drawable) {
            return drawable.getColorFilter();
        }

        /**
         * Any XmlPullParserException or IOException from Drawable.inflate propagates unchanged to
         * the caller.
         */
        public static void inflate(Drawable d, Resources r,
                                   XmlPullParser parser, AttributeSet attrs,
                                   Resources.Theme t) throws XmlPullParserException, IOException {
            d.inflate(r, parser, attrs, t);
        }
    }
}
