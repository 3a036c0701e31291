/*
 * Builds and runs the long-press menu for a WebView. LongClickPositionHandler receives the hit's
 * url, src and title. If details are missing, it queries the page at the stored touch point
 * (touchX, touchY) before calling showLongClickMenu. showLongClickMenu lists only the actions the
 * permission flags allow and records the hit in hitUrl, hitSrc and hitTitle. A chosen index is
 * handed to ContextMenuAction later. QR results return through QrResultHandler, and saves report
 * through ResultDispatcher.
 */
package app.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.PopupWindow;
import android.widget.Toast;

import ui.async.ActionSheetDialog;
import ui.async.DeferredTask;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lt.app.App;
import com.lt.app.ForceDarkActivity;
import com.lt.app.ScanUtils;
import com.lt.app.ViewHelper;
import com.lt.plugin.Tools;

import java.util.ArrayList;

import app.bridge.LoadingPopup;
import model.AppConfig;
import net.hangdeng.h5.R;
import web.BitmapLoader;

public final class LongClickHandler implements ActionSheetDialog.Listener {
    public final boolean copyImageAllowed;
    /**
     * Touch point in pixels; it is divided by display density before being sent to the page.
     */
    public int touchX;
    public int touchY;
    public final boolean qrAllowed;
    public final boolean linkShareAllowed;
    /**
     * Action ids 1 to 8, rebuilt on each showLongClickMenu; position i holds the id of the i-th
     * menu label.
     */
    public final ArrayList menuItems;
    public final boolean saveImageAllowed;
    public final boolean linkOpenAllowed;
    public final boolean longPressEnabled;
    /**
     * Set by showLongClickMenu just before the menu is built; the values persist until the next
     * accepted hit.
     */
    public String hitUrl = null;
    public String hitSrc = null;
    public String hitTitle = null;
    public final boolean shareImageAllowed;
    public final BitmapLoader view;

    /**
     * Main-looper handler for a QR scan result. It closes the loading popup, shows a failure toast
     * when the text is empty, and otherwise opens the decoded text.
     */
    public static final class QrResultHandler extends Handler {
        public final Context context;
        public final LoadingPopup popup;

        public QrResultHandler(Context context, LoadingPopup popupWindow) {
            super(Looper.getMainLooper());
            this.context = context;
            this.popup = popupWindow;
        }

        @Override
        public void handleMessage(Message message) {
            PopupWindow popupWindow = this.popup;
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            String str = (String) message.obj;
            if (TextUtils.isEmpty(str)) {
                Toast.makeText(this.context, R.string.long_click_qr_failed, Toast.LENGTH_LONG).show();
                return;
            }
            // Only http or https text, and only when config feature 4 is on, opens with the last
            // flag true. Any other text, or a missing config, is first passed through resolveUrl.
            if (App.getConfig() == null || !App.getConfig().isEnabled(4) || (!URLUtil.isHttpUrl(str) && !URLUtil.isHttpsUrl(str))) {
                ViewHelper.openUrl(this.context, App.instance.resolveUrl(str), null, false);
            } else {
                ViewHelper.openUrl(this.context, str, null, true);
            }
        }
    }

    public LongClickHandler(BitmapLoader bitmapLoader, long flags1, long flags2, AppConfig appConfig) {
        this.view = bitmapLoader;
        this.menuItems = new ArrayList(5);
        // Each permission is one bit of flags1 or flags2. copyImageAllowed is the reverse case: it
        // is true when bit 128 of flags2 is clear.
        this.saveImageAllowed = (flags1 & 2048) == 2048;
        this.copyImageAllowed = (flags2 & 128) == 0;
        // For example, flags1 = 6144 (2048 + 4096) allows saving and QR scanning but not opening
        // links.
        this.qrAllowed = (flags1 & 4096) == 4096;
        this.linkOpenAllowed = (flags1 & 8192) == 8192;
        this.linkShareAllowed = (flags2 & 524288) == 524288;
        this.shareImageAllowed = (flags2 & 1048576) == 1048576;
        this.longPressEnabled = (flags2 & 2097152) == 2097152;
        bitmapLoader.setLongClickable(true);
        // On API 26 and up with config feature 30 on, no touch listener is set, so touchX and
        // touchY stay 0 unless other code sets them.
        if (!App.sdkAtLeast(Build.VERSION_CODES.O) || !appConfig.isEnabled(30)) {
            bitmapLoader.setOnTouchListener(new TouchPositionListener(0, this));
        }
        bitmapLoader.setOnLongClickListener(new LongClickHitTestListener(this));
    }

    /**
     * Takes url, image src and title, records them, and shows an action sheet of the allowed
     * actions. It returns without a menu when nothing can be offered: long-press off with no url
     * or src, or every matching permission off.
     */
    public static void showLongClickMenu(LongClickHandler longClickHandler, String str, String str2, String str3) {
        ArrayList arrayList = longClickHandler.menuItems;
        boolean z = longClickHandler.longPressEnabled;
        // The hit fields are only updated after this check, so a rejected hit keeps the previous
        // values.
        if (!z && TextUtils.isEmpty(str) && TextUtils.isEmpty(str2)) {
            return;
        }
        longClickHandler.hitUrl = str;
        longClickHandler.hitSrc = str2;
        longClickHandler.hitTitle = str3;
        ForceDarkActivity darkActivity = (ForceDarkActivity) longClickHandler.view.getContext();
        // Labels go into arrayList2, the matching action ids into menuItems
        ArrayList arrayList2 = new ArrayList(5);
        // Cleared before rebuilding, so menuItems lines up with the labels of this menu. When no
        // label is added it stays empty.
        arrayList.clear();
        // Example: a link and an image, with long-press, link opening and saving allowed, give ids
        // [1, 2, 3, 5].
        if (z) {
            arrayList2.add(App.stringOf(R.string.long_click_capture));
            arrayList.add(1);
        }
        if (!TextUtils.isEmpty(str)) {
            if (longClickHandler.linkOpenAllowed) {
                arrayList2.add(App.stringOf(R.string.long_click_url_browser));
                arrayList.add(2);
                arrayList2.add(App.stringOf(R.string.long_click_url_copy));
                arrayList.add(3);
            }
            if (longClickHandler.linkShareAllowed) {
                arrayList2.add(App.stringOf(R.string.long_click_share_link));
                arrayList.add(4);
            }
        }
        if (!TextUtils.isEmpty(str2)) {
            if (longClickHandler.saveImageAllowed) {
                arrayList2.add(App.stringOf(R.string.long_click_save));
                arrayList.add(5);
            }
            if (longClickHandler.copyImageAllowed) {
                arrayList2.add(App.stringOf(R.string.long_click_copy));
                arrayList.add(6);
            }
            if (longClickHandler.shareImageAllowed) {
                arrayList2.add(App.stringOf(R.string.long_click_share_image));
                arrayList.add(7);
            }
            if (longClickHandler.qrAllowed) {
                arrayList2.add(App.stringOf(R.string.long_click_qr));
                arrayList.add(8);
            }
        }
        if (arrayList2.isEmpty()) {
            return;
        }
        String[] strArr = new String[arrayList2.size()];
        arrayList2.toArray(strArr);
        FragmentManager fragmentManager = darkActivity.getSupportFragmentManager();
        String string = darkActivity.getString(R.string.cancel);
        String name = ActionSheetDialog.class.getName();
        Bundle bundle = new Bundle();
        bundle.putString("cancel_button_title", string);
        bundle.putStringArray("other_button_titles", strArr);
        bundle.putBoolean("cancelable_ontouchoutside", true);
        ActionSheetDialog actionSheetDialog = (ActionSheetDialog) Fragment.instantiate(darkActivity, name, bundle);
        actionSheetDialog.listener = longClickHandler;
        // shouldShow is turned off before posting, so this instance is queued once. new Handler()
        // needs the calling thread to have a Looper, and DeferredTask shows the sheet on a later
        // pass.
        if (actionSheetDialog.shouldShow && !fragmentManager.isDestroyed()) {
            actionSheetDialog.shouldShow = false;
            new Handler().post(new DeferredTask(actionSheetDialog, fragmentManager));
        }
    }

    @Override
    public void onDismissed(boolean isCancel) {
    }

    @Override
    public void onOptionSelected(int index) {
        // Runs the chosen index 500 ms later on the main thread, through ContextMenuAction.
        new Handler(Looper.getMainLooper()).postDelayed(new ContextMenuAction(index, 0, this), 500);
    }

    public void scanQr(Bitmap bitmap, LoadingPopup popupWindow) {
        // A null bitmap ends the scan silently and leaves the popup open.
        if (bitmap == null) {
            return;
        }
        ScanUtils.scanBitmap(bitmap, new HandlerForwarder(new QrResultHandler(this.view.getContext(), popupWindow)));
    }

    public void saveImage(Bitmap bitmap, byte[] bytes, String extension) {
        // A bitmap takes precedence over bytes. If both are null, nothing is saved and the
        // dispatcher is never called.
        ResultDispatcher resultDispatcher = new ResultDispatcher(0, this);
        if (bitmap != null) {
            Tools.saveBitmap(this.view.getContext(), bitmap, resultDispatcher);
        } else if (bytes != null) {
            Tools.saveBytes(this.view.getContext(), bytes, extension, resultDispatcher);
        }
    }

    /**
     * Reads url, src and title from the message bundle; a missing bundle gives empty strings. If
     * src is empty, or there is a link without a title, it queries the page first; otherwise it
     * shows the menu directly.
     */
    public static final class LongClickPositionHandler extends Handler {
        public final LongClickHandler owner;

        public LongClickPositionHandler(LongClickHandler longClickHandler) {
            super(Looper.getMainLooper());
            this.owner = longClickHandler;
        }

        @Override
        public void handleMessage(Message message) {
            String string;
            String str;
            String str2;
            Bundle data = message.getData();
            if (data != null) {
                str = data.getString("url");
            } else {
                str = "";
            }
            if (data != null) {
                str2 = data.getString("src");
            } else {
                str2 = "";
            }
            if (data != null) {
                string = data.getString("title");
            } else {
                string = "";
            }
            // Missing details are looked up in the page at the touch point
            if (TextUtils.isEmpty(str2) || (!TextUtils.isEmpty(str) && TextUtils.isEmpty(string))) {
                LongClickHandler longClickHandler = this.owner;
                // Density is floored at 1 so coordinates never grow. At density 2.75, a touch at
                // (550, 1100) queries (200, 400).
                float f = longClickHandler.view.getContext().getResources().getDisplayMetrics().density;
                if (f < 1.0f) {
                    f = 1.0f;
                }
                // The script walks from the element at that point up through its parents. It keeps
                // the first link href, the first image src and the first non-empty title or text,
                // and stops once both link and image are found. ContextMenuValueCallback then
                // fills in only the empty values.
                this.owner.view.evaluateJavascript("(function(t,e){for(var a=document,i={t:'',a:'',i:'',c:document.cookie},o=a.elementFromPoint(t,e);o;){var r=o.tagName;if(!i.a&&r&&'a'==r.toLowerCase()&&(i.a=o.href),!i.i&&r&&'img'==r.toLowerCase()&&(i.i=o.src),i.t||(i.t=(o.title?o.title:o.text?o.text:'').trim()),i.a&&i.i)break;o=o.parentNode}return JSON.stringify(i)})(" + ((int) (longClickHandler.touchX / f)) + "," + ((int) (longClickHandler.touchY / f)) + ");", new ContextMenuValueCallback(this, str2, string, str, 0));
                return;
            }
            LongClickHandler.showLongClickMenu(this.owner, str, str2, string);
        }
    }
}
