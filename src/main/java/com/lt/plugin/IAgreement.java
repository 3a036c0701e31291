package com.lt.plugin;

import android.content.Context;

/** 用户协议插件 (com.lt.plugin.agreement.Agreement) */
public interface IAgreement {
    /** Shows the agreement; callback gets the user's choice. */
    void showAgreementDialog(Context context, ValueCallback2<Boolean> callback);

    /** The choice was made (in the dialog or by the page). */
    void onAgreed(boolean agreed);
}
