/*
 * Checks that inputs are clamped to 0 and 1 at the ends, and that values in between are
 * interpolated linearly over five entries spaced a quarter apart.
 */
package ui.animation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LookupTableInterpolatorTest {
    @Test
    public void interpolatesBetweenTableEntriesWithExactEnds() {
        LookupTableInterpolator i = new LookupTableInterpolator(new float[]{0.5f, 0.1f, 0.2f, 0.6f, 0.5f}) {
        };
        assertEquals(0f, i.getInterpolation(-1f), 0f);
        assertEquals(1f, i.getInterpolation(1f), 0f);
        // 0.6 × 4 = 2.4, which lies 0.4 of the way from entry 2 (0.2) to entry 3 (0.6).
        assertEquals(0.2f + 0.4f * 0.4f, i.getInterpolation(0.6f), 1e-6f);
        assertEquals(0.6f - 0.1f * 0.96f, i.getInterpolation(0.99f), 1e-5f);
    }
}
