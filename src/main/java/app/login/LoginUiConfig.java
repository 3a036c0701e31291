/*
 * Holds the settings for an authorization-login screen as public mutable fields: a timeout,
 * display texts, three privacy-agreement text and URL pairs framed by prefix and suffix texts, and
 * three boolean display flags.
 */
package app.login;

import com.lt.plugin.IPluginModel;

/**
 * The fields have no initializers, so an unset timeout reads 0, unset texts read null and unset
 * flags read false, and nothing here validates them.
 */
public class LoginUiConfig implements IPluginModel {
    /**
     * 超时时间
     */
    public int timeout;
    /**
     * 标题文本
     */
    public String titleText;
    /**
     * Slogan 文本
     */
    public String sloganText;
    /**
     * 登录按钮文本
     */
    public String loginButtonText;
    /**
     * 前缀文本
     */
    public String privacyPrefixText;
    /**
     * 隐私协议供应商前缀文本
     */
    public String privacyVendorPrefix;
    /**
     * 隐私协议文本1
     */
    public String privacy1Text;
    /**
     * 隐私协议URL1
     */
    public String privacy1Url;
    /**
     * 隐私协议文本2
     */
    public String privacy2Text;
    /**
     * 隐私协议URL2
     */
    public String privacy2Url;
    /**
     * 隐私协议文本3
     */
    public String privacy3Text;
    /**
     * 隐私协议URL3
     */
    public String privacy3Url;
    /**
     * 隐私协议供应商后缀文本
     */
    public String privacyVendorSuffix;
    /**
     * 后缀文本
     */
    public String privacySuffixText;

    /**
     * 授权登录界面是否以对话框形式显示
     */
    public boolean dialog;
    /**
     * 隐私协议那一栏是否隐藏选择框
     */
    public boolean privacyHideCheckbox;
    /**
     * 是否显示Logo
     */
    public boolean showLogo;
}
