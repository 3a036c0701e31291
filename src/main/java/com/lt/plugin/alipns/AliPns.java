/*
 * Exposes three plugin calls around the phone-number auth helper, which each call fetches with
 * getInstance from the application context. setAuthSDKInfo must succeed first: it is the only
 * place that sets authSdkReady, and both other calls answer with code 1 until then.
 * checkAuthEnvEnable installs a TokenResultListenerImpl and starts the environment check.
 * getLoginToken builds the login screen from the JSON arguments, shows a progress dialog and
 * installs a LoginTokenListener. Each call replaces whatever auth listener the helper held before.
 */
package com.lt.plugin.alipns;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;

import com.lt.plugin.EventListener;
import com.lt.plugin.PluginContext;
import com.lt.plugin.PluginMarker;
import com.lt.plugin.ResultSender;
import com.lt.plugin.Tools;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

import dialog.ProgressDialog;

import org.json.JSONObject;

import app.login.LoginUiConfig;
import app.login.PluginKey;

import pnslogin.LoginTokenListener;

/**
 * plugin of alipns.
 */
public class AliPns implements PluginMarker {
  /**
   * Once set to true it is never reset, so a later setAuthSDKInfo with a missing key does not
   * disable the other calls.
   */
  public boolean authSdkReady = false;

  public void checkAuthEnvEnable(JSONObject args, PluginContext context, EventListener callback) {
    if (!authSdkReady) {
      ResultSender.send(1, "not call setAuthSDKInfo successful", callback, false);
      return;
    }

    // The helper result arrives only through this listener, which reports to the callback and then
    // detaches itself.
    PhoneNumberAuthHelper authHelper = PhoneNumberAuthHelper.getInstance(context.getApplicationContext(), null);
    authHelper.setAuthListener(new TokenResultListenerImpl(authHelper, callback));
    authHelper.checkEnvAvailable(2);
  }

  public void getLoginToken(JSONObject args, PluginContext context, EventListener callback) {
    if (!authSdkReady) {
      ResultSender.send(1, "not call setAuthSDKInfo successful", callback, false);
      return;
    }

    // setup auth ui config
    LoginUiConfig ui = Tools.fromJson(args.toString(), LoginUiConfig.class);

    AuthUIConfig.Builder builder = new AuthUIConfig.Builder();
    // Every optional field below is applied only when present, so empty strings leave the
    // builder's own setting in place.
    builder.setStatusBarColor(AuthUIConfig.DEFAULT_NAV_COLOR).setLightColor(false).setNavText(ui.titleText);

    // logo hidden or logo uri must not empty
    if (ui.showLogo) {
      builder.setLogoHidden(false);
      builder.setLogoImgPath("plg_alipns");
    }
    else builder.setLogoHidden(true);

    // no use switching account.
    builder.setSwitchAccHidden(true);

    // slogan
    if (TextUtils.isEmpty(ui.sloganText)) {
      builder.setSloganHidden(true);
    }
    else {
      builder.setSloganHidden(false);
      builder.setSloganText(ui.sloganText);
    }

    builder.setLogBtnText(ui.loginButtonText);
    builder.setProtocolGravity(Gravity.CENTER_HORIZONTAL);
    builder.setCheckboxHidden(ui.privacyHideCheckbox);

    if (!TextUtils.isEmpty(ui.privacyPrefixText)) {
      builder.setPrivacyBefore(ui.privacyPrefixText);
    }

    if (!TextUtils.isEmpty(ui.privacyVendorPrefix)) {
      builder.setVendorPrivacyPrefix(ui.privacyVendorPrefix);
    }

    if (!TextUtils.isEmpty(ui.privacyVendorSuffix)) {
      builder.setVendorPrivacySuffix(ui.privacyVendorSuffix);
    }

    // A privacy entry is added only when both its text and its URL are non-empty; a half-filled
    // entry is dropped silently.
    if (!TextUtils.isEmpty(ui.privacy1Text) && !TextUtils.isEmpty(ui.privacy1Url)) {
      builder.setAppPrivacyOne(ui.privacy1Text, ui.privacy1Url);
    }

    if (!TextUtils.isEmpty(ui.privacy2Text) && !TextUtils.isEmpty(ui.privacy2Url)) {
      builder.setAppPrivacyTwo(ui.privacy2Text, ui.privacy2Url);
    }

    if (!TextUtils.isEmpty(ui.privacy3Text) && !TextUtils.isEmpty(ui.privacy3Url)) {
      builder.setAppPrivacyThree(ui.privacy3Text, ui.privacy3Url);
    }

    if (!TextUtils.isEmpty(ui.privacySuffixText)) {
      builder.setPrivacyEnd(ui.privacySuffixText);
    }

    // API 26 uses "behind", others sensor portrait
    builder.setScreenOrientation(Build.VERSION.SDK_INT == Build.VERSION_CODES.O
        ? ActivityInfo.SCREEN_ORIENTATION_BEHIND : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

    // get login token
    PhoneNumberAuthHelper authHelper = PhoneNumberAuthHelper.getInstance(context.getApplicationContext(), null);
    // The UI config has to be on the helper before getLoginToken, which shows the page built from
    // it.
    authHelper.setAuthUIConfig(builder.create());

    ProgressDialog progress = Tools.showProgress(context, "请稍候...");
    authHelper.setAuthListener(new LoginTokenListener(progress, authHelper, callback));

    // The timeout arrives in seconds with a floor of ten, then is multiplied by 1000: 5 gives 10 *
    // 1000 = 10000, and 30 gives 30000.
    int timeout = Math.max(ui.timeout, 10) * 1000;
    authHelper.getLoginToken(context, timeout);
  }

  public void setAuthSDKInfo(JSONObject args, PluginContext context, EventListener callback) {
    PluginKey info = Tools.fromJson(args.toString(), PluginKey.class);

    // A null parse result and an empty key both fail with code 1 and leave authSdkReady unchanged.
    if (info == null || TextUtils.isEmpty(info.key)) {
      ResultSender.send(1, "missing key", callback, false);
    }
    else {
      PhoneNumberAuthHelper authHelper = PhoneNumberAuthHelper.getInstance(context.getApplicationContext(), null);
      authHelper.setAuthSDKInfo(info.key);

      authSdkReady = true;
      ResultSender.send(0, null, callback, false);
    }
  }
}
