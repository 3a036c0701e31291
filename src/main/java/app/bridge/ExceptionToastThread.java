/*
 * Shows the system-exception toast on a new thread; Looper.prepare gives the thread a message
 * queue and Looper.loop keeps it running.
 */
package app.bridge;

import android.os.Looper;

import com.lt.app.App;
import com.lt.plugin.Tools;

import net.hangdeng.h5.R;

/**
 * Thread for displaying exception handling Toast.
 */
public final class ExceptionToastThread extends Thread {

    @Override
    public final void run() {
        Looper.prepare();
        Tools.showToast(App.instance, R.string.sys_exception);
        Looper.loop();
    }
}
