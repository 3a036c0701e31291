package config;

/** 菜单项: 标题, 图标, 网址, 打开方式 */
public class DrawerMenuItem {
    public String n;
    public String i;
    public String u;
    /** 0 this page, 1 a new page, 2 another app. */
    public int t;
}
