/*
 * Checks which ancestor of a leaf view SnackbarHolder picks as the snackbar's parent, and whether
 * it reports showing. Three trees are built here. A CoordinatorLayout ancestor is picked first.
 * Once it is detached, the parentless outer FrameLayout is picked. A FrameLayout with id
 * android.R.id.content is picked over the CoordinatorLayout above it.
 */
package com.lt.plugin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SnackbarHolderTest {
    @Test
    public void findsTheHostAndTracksShowing() {
        Context c = RuntimeEnvironment.getApplication();
        CoordinatorLayout top = new CoordinatorLayout(c);
        FrameLayout outer = new FrameLayout(c), content = new FrameLayout(c);
        LinearLayout leaf = new LinearLayout(c), leaf2 = new LinearLayout(c);
        top.addView(outer);
        outer.addView(leaf);
        assertSame(top, new SnackbarHolder(leaf, new SpannableStringBuilder("m")).snackbar.parent);
        top.removeView(outer);
        assertSame(outer, new SnackbarHolder(leaf, new SpannableStringBuilder("m")).snackbar.parent);
        content.setId(android.R.id.content);
        top.addView(content);
        content.addView(leaf2);
        SnackbarHolder h = new SnackbarHolder(leaf2, new SpannableStringBuilder("m"));
        assertSame(content, h.snackbar.parent);
        // isShowing follows the snackbar itself: false before show and true right after.
        assertFalse(h.isShowing());
        h.snackbar.show();
        assertTrue(h.isShowing());
        // Dismissed, so the snackbar does not stay shown after the test.
        h.snackbar.dismiss();
    }
}
