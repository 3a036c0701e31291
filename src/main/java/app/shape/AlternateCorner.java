package app.shape;

import com.google.android.material.shape.ShapePath;

import app.media.MediaUtils;

/**
 * A cut corner: one straight line across the corner (MediaUtils.getInstance(1)).
 */
public class AlternateCorner extends MediaUtils {

    /**
     * Draws a corner of the given angle (degrees) cut at size from its tip.
     */
    @Override
    public void onPivotMoved(ShapePath path, float angle, float size) {
        path.reset(0, size, 180, 180 - angle);
        path.lineTo((float) (Math.sin(Math.toRadians(angle)) * size),
                (float) (Math.sin(Math.toRadians(90 - angle)) * size));
    }
}
