/*
 * Completion listener for loading a share thumbnail. It closes the loading popup and, on success,
 * scales the bitmap into the share content's thumbnail. It then starts the WeChat share with a
 * ResultRelay that reports back to the owning dialog.
 */
package app.bridge;

import android.graphics.Bitmap;
import android.widget.PopupWindow;

import futures.ResultListener;
import app.webview.ResultRelay;
import com.lt.app.ScanUtils;
import com.lt.plugin.IWx;
import com.lt.plugin.wx.ShareContent;

public final class PopupLoadCallback implements ResultListener {
    public final ShareDialog owner;
    public final ShareContent info;
    public final IWx wx;
    public final PopupWindow popup;

    public PopupLoadCallback(ShareDialog o, LoadingPopup p, ShareContent s, IWx w) {
        owner = o;
        popup = p;
        info = s;
        wx = w;
    }

    @Override
    public void onComplete(Exception e, Object result) {
        Bitmap bitmap = (Bitmap) result;
        if (popup != null) popup.dismiss();
        if (e == null && bitmap != null) {
            info.thumbImage = ScanUtils.scaleBitmap(bitmap, 480, 480);
        }
        // The share goes ahead even when loading failed, just without a new thumbnail.
        wx.share(info, owner.view.getContext(), new ResultRelay(2, owner));
    }
}
