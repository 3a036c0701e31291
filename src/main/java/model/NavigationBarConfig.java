/*
 * Navigation bar settings of a page; unset fields stay false or null.
 */
package model;

public class NavigationBarConfig {
    public boolean hidden;
    public boolean lightFontColor;
    public boolean hiddenTitle;
    public boolean hiddenHomeButton;
    public String backgroundColor;
    public String title;
}
