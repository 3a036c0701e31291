/*
 * Serves prebuilt guide page views to a ViewPager. Each position maps to the view at the same
 * index, which is added on instantiate and removed on destroy, and the view itself serves as the
 * page key. The count comes from the config's image list, so it must equal the size of views.
 */
package app.startup;

import model.AppConfig;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import pager.BasePagerAdapter;

public final class GuidePagerAdapter extends BasePagerAdapter {//引导页适配器

    public final AppConfig appConfig;
    public final ArrayList<View> views;

    public GuidePagerAdapter(AppConfig appConfig, ArrayList<View> views) {
        this.appConfig = appConfig;
        this.views = views;
    }

    @Override
    public final int getCount() {
        return appConfig.guide.imgs.size();
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as the
        // key.
        return view == object;
    }

    @Override
    public final void destroyItem(ViewPager container, int position) {
        container.removeView(views.get(position));
    }

    @Override
    public final View instantiateItem(ViewPager container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }
}
