// Stand-in for the operator one-click sign-in SDK (com.mobile.auth.gatewayauth, not served): receives
// the SDK's replies, each a JSON string with "code" and "msg" (and "token" on success).
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
