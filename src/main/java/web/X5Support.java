/*
 * Holds the callback type for the X5 web core's setup. InitLogger only writes log lines under the
 * tag "LT-APP" when the core and the view finish, including whether X5 is used.
 */
package web;

import android.util.Log;

/** 腾讯 X5 内核的初始化回调 (com.TWebView.initX5Environment) */
public final class X5Support {
    public interface InitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5);
    }

    /** Reports how the X5 setup ended. */
    public static final class InitLogger implements InitCallback {
        @Override
        public void onCoreInitFinished() {
            Log.i("LT-APP", "x5 core init finished");
        }

        @Override
        public void onViewInitFinished(boolean isX5) {
            Log.i("LT-APP", "x5 view init finished, x5: " + isX5);
        }
    }
}
