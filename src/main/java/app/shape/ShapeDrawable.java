package app.shape;

import android.content.Context;
import android.graphics.drawable.shapes.Shape;

import com.google.android.material.elevation.ElevationOverlayProvider;

/**
 * A filled shape whose colour is lightened by the elevation of the views it sits in when the
 * theme's elevation overlay is on (Material dark themes). MediaUtils.updateElevation sets it.
 */
public class ShapeDrawable extends android.graphics.drawable.ShapeDrawable {

    public final State state = new State();

    public ShapeDrawable(Context context, Shape shape, int fillColor) {
        super(shape);
        state.fillColor = fillColor;
        state.elevationOverlay = new ElevationOverlay(context);
        getPaint().setColor(fillColor);
    }

    /**
     * Recolours the fill for state.parentElevation.
     */
    public void invalidateElevation() {
        getPaint().setColor(state.elevationOverlay.compositeOverlay(state.fillColor, state.parentElevation));
        invalidateSelf();
    }

    public static final class State {
        public ElevationOverlay elevationOverlay;
        public float parentElevation;
        public int fillColor;
    }

    /**
     * Material's overlay colours, with the theme's on/off switch read once.
     */
    public static final class ElevationOverlay extends ElevationOverlayProvider {
        public final boolean enabled;

        public ElevationOverlay(Context context) {
            super(context);
            this.enabled = isThemeElevationOverlayEnabled();
        }
    }
}
