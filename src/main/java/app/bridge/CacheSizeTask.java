/*
 * Background job that adds up the sizes of the internal and external cache directories. It posts
 * the total, as a decimal string with status 0, to the JavaScript request held in the
 * WeChatAuthCallback through its owner's chooser.
 */
package app.bridge;

import android.content.Context;
import android.os.Handler;

import com.lt.app.App;
import com.lt.plugin.Tools;

public final class CacheSizeTask implements Runnable {

    public final WeChatAuthCallback holder;
    public final Handler handler;

    public CacheSizeTask(WeChatAuthCallback p, Handler h) {
        holder = p;
        handler = h;
    }

    @Override
    public void run() {
        Context context = App.instance;
        // Example: 1024 bytes internal plus 2048 bytes external gives the string "3072".
        final long total = Tools.sizeOf(context.getCacheDir()) + Tools.sizeOf(context.getExternalCacheDir());
        Runnable r = new Runnable() {
            @Override
            public void run() {
                holder.owner.chooser.sendResult(0, String.valueOf(total), holder.request, false);
            }
        };
        handler.post(r);
    }
}
