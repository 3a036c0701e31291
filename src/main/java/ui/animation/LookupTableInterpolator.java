/*
 * Maps an input fraction to an output by linear interpolation between evenly spaced samples in a
 * float table, returning 0 at or below 0 and 1 at or above 1; the table needs at least two values.
 */
package ui.animation;

import android.view.animation.Interpolator;

/**
 * Interpolator that delegates to a lookup table of float values to derive its interpolated values.
 */
public abstract class LookupTableInterpolator implements Interpolator {

    public final float[] values;
    public final float step;

    public LookupTableInterpolator(float[] values) {
        this.values = values;
        step = 1f / (values.length - 1);
    }

    @Override
    public final float getInterpolation(float input) {
        if (input >= 1.0f) {
            return 1.0f;
        }
        if (input <= 0f) {
            return 0f;
        }

        // With five values, step is 0.25, and input 0.6 gives position 2 and weight 0.4, so the
        // result is values[2]+0.4*(values[3]-values[2]); the min keeps position+1 inside the
        // array.
        int position = Math.min((int) (input * (values.length - 1)), values.length - 2);

        float quantized = position * step;
        float diff = input - quantized;
        float weight = diff / step;

        return values[position] + weight * (values[position + 1] - values[position]);
    }
}
