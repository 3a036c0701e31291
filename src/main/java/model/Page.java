package model;

import java.util.List;

/** 页面设置: 哪些链接在浏览器/本页打开 */
public class Page {
    public boolean enablePullRefresh;
    /** Parts of URLs that open in the browser, or in this page. */
    public List<String> browser, self;

    public boolean opensInBrowser(String url) {
        return matches(browser, url);
    }

    public boolean opensInSelf(String url) {
        return matches(self, url);
    }

    static boolean matches(List<String> list, String url) {
        if (list == null || url == null) return false;
        for (String s : list) {
            if (s != null && !s.isEmpty() && url.contains(s)) return true;
        }
        return false;
    }
}
