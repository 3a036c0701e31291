// Stand-in for the UnionPay payment SDK, which is not served. Payments are made with UnionPay's
// service and its client app, neither of which can be reached from here: every payment ends
// unpaid, as a cancelled one does. Only a test's own call may set another outcome (result).
package com.unionpay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UnionPay {
    /** The outcome of the next payments: "success", "fail" or "cancel". */
    public static String result = "cancel";

    public interface Listener {
        void onPayResult(String result);
    }

    /** Pays the transaction tn (seType: the device wallet to pay with, empty for the client app). */
    public static void startPay(Context context, String tn, String seType, final Listener listener) {
        final String outcome = result;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPayResult(outcome);
            }
        });
    }
}
