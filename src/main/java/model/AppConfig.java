package model;

import java.util.List;

import config.DrawerConfig;

/** 应用配置 (从制作方服务器下载, JSON) */
public class AppConfig {
    /** Paid: 1 or more hides the trial notice. */
    public int pd;
    /** False: the app may not run; msg says why. */
    public boolean isOk;
    public String msg;
    /** Start URL. */
    public String url;
    /** The app's id at the maker. */
    public long ltid;
    /** Version of this config. */
    public int ver;
    /** Load pages in the X5 web view. */
    public boolean x5;
    /** Enabled features, disabled options, media kinds the picker leaves out (1 video, 2 audio). */
    public List<Integer> fs, ds, ex;
    /** Long-press menu flag words. */
    public long f1, f2;
    public SplashAdConfig sp_skip;
    public Splash splash;
    public Guide guide;
    public Page page;
    public Theme theme = new Theme();
    /** Side drawer; null: none. */
    public DrawerConfig drawer;

    public boolean isEnabled(int flag) {
        return fs != null && fs.contains(flag);
    }

    public boolean isDisabled(int flag) {
        return ds != null && ds.contains(flag);
    }

    public boolean isExcluded(int kind) {
        return ex != null && ex.contains(kind);
    }

    public boolean matchesMin(Integer version) {
        return ver >= version;
    }

    public boolean matchesMax(Integer version) {
        return ver <= version;
    }

    /** Splash ad: image url, or links tried in turn. */
    public static class Splash {
        public String url;
        public List<String> us;
    }

    /** Guide pages shown once per verCode. */
    public static class Guide {
        public List<String> imgs;
        public int verCode;
    }

    public static class Theme {
        /** "default" follows the system's dark mode. */
        public String theme = "default";
    }
}
