package config;

import java.util.List;

/** 侧边菜单配置: 颜色, 头部, 菜单项 */
public class DrawerConfig {
    /** Colours: background, text, icon tint, header background, header text. */
    public String cb, ct, ci, hc, ht;
    /** Header image url. */
    public String hi;
    public List<DrawerMenuItem> ms;
    /** Enabled options: 0 header, 1 header image, 6-10 share, refresh, clear cache, scan, exit. */
    public List<Integer> fs;

    public boolean isOn(int flag) {
        return fs != null && fs.contains(flag);
    }
}
