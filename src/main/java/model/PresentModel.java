/*
 * Page definition: URL, window flag, and bar and link settings.
 */
package model;

/** PresentActivity 显示的页面定义 */
public class PresentModel {
    public String url;
    public boolean multipleWindow;
    public StatusBarConfig statusBar;
    public NavigationBarConfig navigationBar;
    public Page page;

    /** Fills the parts left out with defaults. */
    public void prepare() {
        // After this call statusBar, navigationBar and page are non-null; missing ones become
        // all-default objects.
        if (statusBar == null) statusBar = new StatusBarConfig();
        if (navigationBar == null) navigationBar = new NavigationBarConfig();
        if (page == null) page = new Page();
    }
}
