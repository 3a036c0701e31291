/*
 * Tests LoadingPopup. Its content view is a ProgressBar whose indeterminate drawable is a
 * ProgressDrawable picked by style number, tinted by a colour string and placed on a rounded
 * background. The first test shows the app's default popup over MainActivity's web view and closes
 * it through TaskRunnable. The second walks styles 1 to 11, checks each class and colour, draws
 * each one, and then tries unreadable colour strings.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.ProgressBar;

import com.lt.app.MainActivity;
import com.lt.app.TaskRunnable;
import com.lt.app.ViewHelper;

import net.hangdeng.h5.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.progress.ProgressDrawable;
import app.progress.style.*;

@RunWith(RobolectricTestRunner.class)
public class LoadingPopupTest {
    static ProgressDrawable drawable(LoadingPopup popup) {
        // Reaches the drawable through the content view, cast to ProgressBar.
        return (ProgressDrawable) ((ProgressBar) popup.getContentView()).getIndeterminateDrawable();
    }

    @Test
    public void appsLoadingIndicatorShowsUntilDismissed() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        LoadingPopup popup = ViewHelper.showLoading(0, a.webView);
        assertTrue(popup.isShowing());
        assertTrue(drawable(popup) instanceof DefaultProgressDrawable);
        assertEquals(a.getColor(R.color.progressForeColor), drawable(popup).paint.getColor());
        // TaskRunnable built with 0 and the popup closes it. Running it again on the closed popup
        // must not throw.
        new TaskRunnable(0, popup).run();
        assertFalse(popup.isShowing());
        new TaskRunnable(0, popup).run();
    }

    @Test
    public void eachStyleInItsColourOnARoundedBackground() {
        Context c = RuntimeEnvironment.getApplication();
        // The array is indexed by style - 1, so style 1 and style 4 both give
        // DefaultProgressDrawable.
        Class<?>[] styles = {DefaultProgressDrawable.class, ArcProgressDrawable.class, DotsProgressDrawable.class,
                DefaultProgressDrawable.class, WaveProgressDrawable.class, CircleProgressDrawable.class, BarProgressDrawable.class,
                PulseProgressDrawable.class, RippleProgressDrawable.class, FlowProgressDrawable.class, RotateProgressDrawable.class};
        Canvas canvas = new Canvas(Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
        for (int i = 1; i <= 11; i++) {
            LoadingPopup popup = LoadingPopup.create(c, i, "#ff0000", "#80000000");
            ProgressDrawable d = drawable(popup);
            assertEquals(styles[i - 1], d.getClass());
            assertEquals(Color.RED, d.paint.getColor());
            GradientDrawable back = (GradientDrawable) popup.getContentView().getBackground();
            // "#80000000" is read with alpha first, giving the int 0x80000000.
            assertEquals(0x80000000, back.getColor().getDefaultColor());
            // The corner radius is 8 dp converted to pixels, allowed to be off by half a pixel.
            assertEquals(8 * c.getResources().getDisplayMetrics().density, back.getCornerRadius(), 0.5f);
            d.setBounds(0, 0, 48, 48);
            // Draws each style at 0, 0.25, 0.5 and 0.75 on a 48 by 48 bitmap, so any style that
            // fails while drawing fails the test.
            for (float f = 0; f < 1; f += 0.25f) d.draw(canvas, d.getBounds(), f);
        }
        // unreadable colours: the app's colour, the layout's own background
        LoadingPopup plain = LoadingPopup.create(c, 3, "red?", "");
        assertEquals(c.getColor(R.color.progressForeColor), drawable(plain).paint.getColor());
        assertNull(plain.getContentView().getBackground());
    }
}
