/*
 * Builds the onboarding pager from the app configuration. When App.loadConfig delivers a config
 * with at least two guide image URLs, it inflates one page per URL and starts an HTTP image load
 * into each page's ImageView. It then hands the pages to a GuidePagerAdapter and links a
 * SmartTabLayout indicator to the pager. If showStartButton is set, the last page reveals a start
 * button wired to startClickListener, which breathes each time that page is selected. The guide
 * version code is then stored in preferences; a missing or too short config instead calls the
 * listener with a null view.
 */
package app.startup;

import model.AppConfig;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.flow.HttpCall;
import app.flow.HttpClient;
import app.flow.RequestBuilder;

import com.lt.app.App;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;

import net.hangdeng.h5.R;

public class GuideFragment extends Fragment {

    /**
     * Serves two roles: the start button's handler, and the fallback called with a null view when
     * there is no usable guide, so it must accept a null argument.
     */
    public View.OnClickListener startClickListener = null;
    public boolean showStartButton = false;

    @Override
    public final View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_guide, container, false);
        // rootView is captured so the callback can fill its pager and tab strip whenever the
        // config arrives.
        App.loadConfig(new App.ConfigLoadCallback() {
            @Override
            public final void onLoaded(AppConfig appConfig) {
                // At least two images are needed: a config with one URL falls through to the
                // fallback, while three URLs give three pages.
                if(appConfig!= null && appConfig.guide != null && appConfig.guide.imgs != null && appConfig.guide.imgs.size() >= 2){

                    // The list index doubles as the pager position, since the adapter returns
                    // views.get(position).
                    final ArrayList<View> views = new ArrayList<View>(appConfig.guide.imgs.size());
                    LayoutInflater mainInflater = LayoutInflater.from(getActivity());
                    for(String url : appConfig.guide.imgs){
                        // The page is inflated without a parent because the adapter adds it to the
                        // pager later.
                        View layout = mainInflater.inflate(R.layout.guide_item, null, false);
                        RequestBuilder request = HttpClient.create(getActivity());
                        request.load("GET", url);
                        ImageView imageView = (ImageView) layout.findViewById(R.id.imageView);
                        HttpCall call = new HttpCall(request);
                        call.bind(imageView);
                        call.into(imageView);  //发出请求
                        views.add(layout);
                    }

                    if(showStartButton) {
                        // The button is taken from the last page, for example index 2 when there
                        // are three images.
                        ImageView btnStart = views.get(views.size() - 1).findViewById(R.id.btnStart);//显示开始按钮
                        btnStart.setVisibility(View.VISIBLE);
                        if (startClickListener != null) {
                            btnStart.setOnClickListener(startClickListener);
                        }
                    }

                    ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
                    viewPager.setAdapter(new GuidePagerAdapter(appConfig, views));
                    SmartTabLayout viewPagerTab = (SmartTabLayout) rootView.findViewById(R.id.viewpagertab);
                    viewPagerTab.setViewPager(viewPager);

                    // The listener is registered on the tab layout after setViewPager has linked
                    // the layout to the pager.
                    viewPagerTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
                        @Override
                        public final void onPageScrollStateChanged(int state) {}
                        @Override
                        public final void onPageSelected(int position) {
                            // This fires on every arrival at the last page, not only the first
                            // time.
                            if(showStartButton && position == views.size() - 1){//开始按钮
                                View view = views.get(position);
                                View btnStart = view.findViewById(R.id.btnStart);
                                // Clearing first makes a return to the last page restart the
                                // breathing animation from its beginning.
                                btnStart.clearAnimation();
                                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.breathe);//呼吸动画
                                btnStart.startAnimation(animation);
                            }
                        }
                    });

                    // The version is written only on this success path, so the fallback never
                    // records a guide as shown.
                    App.prefs().edit().putInt("k_guide_ver", appConfig.guide.verCode).apply();//记录当前显示过的版本
                    return;
                }

                if(startClickListener != null){   //无开屏引导(无配置、配置错误)，直接到下一级页面
                    // The null argument means the listener gets no clicked view in this case.
                    startClickListener.onClick(null);
                }
            }
        });

        return rootView;
    }

}
