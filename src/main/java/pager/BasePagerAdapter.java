/*
 * Narrows PagerAdapter's ViewGroup callbacks to ViewPager ones: subclasses implement the typed
 * pair, and the final overrides cast the container and forward to them.
 */
package pager;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/** A PagerAdapter whose pages are views added to and removed from the ViewPager itself. */
public abstract class BasePagerAdapter extends PagerAdapter {
    public abstract View instantiateItem(ViewPager container, int position);

    public abstract void destroyItem(ViewPager container, int position);

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        return instantiateItem((ViewPager) container, position);
    }

    /**
     * The object PagerAdapter passes back is dropped; subclasses find the page by position alone.
     */
    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        destroyItem((ViewPager) container, position);
    }
}
