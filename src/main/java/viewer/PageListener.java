/*
 * Keeps the counter and caption in step with the ViewPager. Each selected page updates both and
 * asks the viewer to schedule its auto-scroll again.
 */
package viewer;

import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.github.chrisbanes.photoview.PhotoView;
import com.lt.plugin.photoview.PhotoViewer;

import java.util.ArrayList;

/**
 * Shows "page/count" and the share text for the page in view, and restarts the auto-scroll
 * delay on every page change.
 */
public final class PageListener implements ViewPager.OnPageChangeListener {
    public final PhotoViewer viewer;
    public final TextView text;
    public final TextView count;
    public final ArrayList<PhotoView> views;

    public PageListener(PhotoViewer viewer, TextView text, TextView count, ArrayList<PhotoView> views) {
        this.viewer = viewer;
        this.text = text;
        this.count = count;
        this.views = views;
    }

    public void updatePage(int position) {
        // Position is zero-based, so position 2 out of 5 views shows "3/5".
        count.setText((position + 1) + "/" + views.size());
        // The caption is options.share_text, whatever the position.
        text.setText(viewer.options.share_text);
    }

    @Override
    public void onPageSelected(int position) {
        updatePage(position);
        viewer.scheduleAutoScroll();
    }

    /**
     * Scroll progress and drag state are not used.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
