// Stand-in for the operator one-click sign-in SDK's auth page settings (com.mobile.auth.gatewayauth
// .AuthUIConfig, not served). It only holds what the Builder set; the stand-in never shows the page.
package com.mobile.auth.gatewayauth;

public class AuthUIConfig {
    public static final int DEFAULT_NAV_COLOR = 0xFF026ED2;

    public int statusBarColor;
    public boolean lightColor;
    public String navText;
    public boolean logoHidden;
    public String logoImgPath;
    public boolean switchAccHidden;
    public boolean sloganHidden;
    public String sloganText;
    public String logBtnText;
    public int protocolGravity;
    public boolean checkboxHidden;
    public String privacyBefore;
    public String vendorPrivacyPrefix;
    public String vendorPrivacySuffix;
    /** Text and url of the app's privacy entries one to three. */
    public final String[][] appPrivacy = new String[3][];
    public String privacyEnd;
    public int screenOrientation;

    public static class Builder {
        private final AuthUIConfig config = new AuthUIConfig();

        public Builder setStatusBarColor(int color) {
            config.statusBarColor = color;
            return this;
        }

        public Builder setLightColor(boolean light) {
            config.lightColor = light;
            return this;
        }

        public Builder setNavText(String text) {
            config.navText = text;
            return this;
        }

        public Builder setLogoHidden(boolean hidden) {
            config.logoHidden = hidden;
            return this;
        }

        /** A drawable name of the app. */
        public Builder setLogoImgPath(String path) {
            config.logoImgPath = path;
            return this;
        }

        public Builder setSwitchAccHidden(boolean hidden) {
            config.switchAccHidden = hidden;
            return this;
        }

        public Builder setSloganHidden(boolean hidden) {
            config.sloganHidden = hidden;
            return this;
        }

        public Builder setSloganText(String text) {
            config.sloganText = text;
            return this;
        }

        public Builder setLogBtnText(String text) {
            config.logBtnText = text;
            return this;
        }

        public Builder setProtocolGravity(int gravity) {
            config.protocolGravity = gravity;
            return this;
        }

        public Builder setCheckboxHidden(boolean hidden) {
            config.checkboxHidden = hidden;
            return this;
        }

        public Builder setPrivacyBefore(String text) {
            config.privacyBefore = text;
            return this;
        }

        public Builder setVendorPrivacyPrefix(String text) {
            config.vendorPrivacyPrefix = text;
            return this;
        }

        public Builder setVendorPrivacySuffix(String text) {
            config.vendorPrivacySuffix = text;
            return this;
        }

        public Builder setAppPrivacyOne(String text, String url) {
            config.appPrivacy[0] = new String[]{text, url};
            return this;
        }

        public Builder setAppPrivacyTwo(String text, String url) {
            config.appPrivacy[1] = new String[]{text, url};
            return this;
        }

        public Builder setAppPrivacyThree(String text, String url) {
            config.appPrivacy[2] = new String[]{text, url};
            return this;
        }

        public Builder setPrivacyEnd(String text) {
            config.privacyEnd = text;
            return this;
        }

        /** An ActivityInfo.SCREEN_ORIENTATION_* value. */
        public Builder setScreenOrientation(int orientation) {
            config.screenOrientation = orientation;
            return this;
        }

        public AuthUIConfig create() {
            return config;
        }
    }
}
