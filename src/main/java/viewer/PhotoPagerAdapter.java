/*
 * Serves a fixed list of PhotoViews that are already built to a ViewPager. The page count is the
 * list size, and no pages are inflated here.
 */
package viewer;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;

/**
 * Pages over views made up front, one per photo.
 */
public final class PhotoPagerAdapter extends PagerAdapter {
    public final ArrayList<PhotoView> views;

    public PhotoPagerAdapter(ArrayList<PhotoView> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView view = views.get(position);
        container.addView(view);
        // The view itself is the page key, which is why isViewFromObject compares identity.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view from the pager. It stays in views and is added again if the page
        // returns.
        container.removeView((View) object);
    }
}
