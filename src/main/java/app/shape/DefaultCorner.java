package app.shape;

import com.google.android.material.shape.ShapePath;

import app.media.MediaUtils;

/**
 * A rounded corner: an arc of radius size (MediaUtils.getInstance(any type but 1)).
 */
public class DefaultCorner extends MediaUtils {

    /**
     * Draws a corner of the given angle (degrees) rounded with radius size.
     */
    @Override
    public void onPivotMoved(ShapePath path, float angle, float size) {
        path.reset(0, size, 180, 180 - angle);
        path.addArc(0, 0, 2 * size, 2 * size, 180, angle);
    }
}
