// Stand-in for the operator one-click sign-in SDK (com.mobile.auth.gatewayauth.PhoneNumberAuthHelper,
// not served). The operator's gateway cannot be reached from here, so it never yields a token by
// itself: the environment check and every token request are answered, on the main thread, with the
// failure ENV_UNAVAILABLE to the listener set at that moment. A test may play the operator's reply
// by calling that listener before the main looper runs.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PhoneNumberAuthHelper {
    /**
     * The reply when no operator gateway can be reached. Its callers only tell onTokenFailed from
     * onTokenSuccess and a pending "600001", so the code "-1" is this stand-in's own.
     */
    public static final String ENV_UNAVAILABLE = "{\"code\":\"-1\",\"msg\":\"operator gateway unavailable\"}";

    private static PhoneNumberAuthHelper instance;

    public TokenResultListener authListener;
    public String authSdkInfo;
    public AuthUIConfig authUIConfig;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        if (listener != null) {
            instance.authListener = listener;
        }
        return instance;
    }

    public void setAuthListener(TokenResultListener listener) {
        authListener = listener;
    }

    public void setAuthSDKInfo(String info) {
        authSdkInfo = info;
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        authUIConfig = config;
    }

    public void checkEnvAvailable(int type) {
        reportUnavailable();
    }

    public void getLoginToken(Context context, int timeoutMs) {
        reportUnavailable();
    }

    private void reportUnavailable() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                TokenResultListener listener = authListener;
                if (listener != null) {
                    listener.onTokenFailed(ENV_UNAVAILABLE);
                }
            }
        });
    }
}
