/*
 * Receives the result of the auth environment check and turns it into a single reply to the plugin
 * callback. On failure that reply is code 2 with the helper's message, and on success it is code
 * 0.
 */
package com.lt.plugin.alipns;

import com.lt.plugin.EventListener;
import com.lt.plugin.ResultSender;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;

/**
 * Reports the result of the auth environment check.
 */
public final class TokenResultListenerImpl implements TokenResultListener {
  public final PhoneNumberAuthHelper authHelper;
  public final EventListener callbackContext;

  public TokenResultListenerImpl(PhoneNumberAuthHelper authHelper, EventListener callbackContext) {
    this.authHelper = authHelper;
    this.callbackContext = callbackContext;
  }

  @Override
  public final void onTokenFailed(String msg) {
    // The listener clears itself from the helper before replying, so the helper holds no reference
    // to this one-shot listener afterwards.
    authHelper.setAuthListener(null);
    ResultSender.send(2, msg, callbackContext, false);
  }

  @Override
  public final void onTokenSuccess(String msg) {
    authHelper.setAuthListener(null);
    ResultSender.send(0, null, callbackContext, false);
  }
}
