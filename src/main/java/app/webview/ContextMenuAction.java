/*
 * Carries out one deferred UI action chosen by type, against a target whose class must match that
 * type or the cast throws ClassCastException. Type 0 performs the long-press menu entry at
 * position index of a LongClickHandler's menuItems list. That entry opens, copies or shares the
 * hit link or image, runs the configured page action, or saves or QR-scans the hit image. Type 1
 * shows a long toast, and any other type reports a font retrieval failure.
 */
package app.webview;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.lt.app.App;
import com.lt.app.CookieValueCallback;
import com.lt.app.ScanUtils;
import com.lt.app.ViewHelper;
import com.lt.plugin.HttpRequest;

import java.util.ArrayList;

import net.hangdeng.h5.R;

import app.bridge.ActionHelper;
import app.bridge.LoadingPopup;
import app.bridge.ShareDialog;
import model.AppConfig;
import web.BitmapLoader;

public final class ContextMenuAction implements Runnable {
    /**
     * Selects the branch in run and fixes what target must be: LongClickHandler for 0, Context for
     * 1, a FontCallback otherwise.
     */
    public final int type;
    public final Object target;
    /**
     * Position in the handler's menu list for type 0, a string resource id for type 1, and a
     * failure reason for any other type.
     */
    public final int index;

    public ContextMenuAction(int index, int type, Object target) {
        this.type = type;
        this.target = target;
        this.index = index;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:// LongClickHandler
                LongClickHandler handler = (LongClickHandler) target;
                BitmapLoader view = handler.view;
                ArrayList<Integer> ls = handler.menuItems;
                // An index past the end of menuItems does nothing.
                if (index < ls.size()) {
                    Context context = view.getContext();
                    final int n = ls.get(index);
                    // n is the item code stored in the list, not its position, and several codes
                    // share one branch below.
                    switch (n) {
                        case 2:
                            ViewHelper.openUrl(context, handler.hitUrl, null, true);
                            break;
                        case 7:// 分享图片
                            ShareDialog.ImageShare image = new ShareDialog.ImageShare();
                            image.imageUrl = handler.hitSrc;
                            image.type = -1;
                            ShareDialog imageDialog = ShareDialog.show(view, image, null);
                            if (imageDialog != null)
                                imageDialog.start(-1);
                            break;
                        case 3:
                        case 6:
                            // 复制
                            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            // Without a clipboard service nothing is copied and no toast is shown.
                            if (cm != null) {
                                // Code 3 copies the link URL and code 6 the image source.
                                cm.setPrimaryClip(ClipData.newPlainText(null,
                                        n == 3 ? handler.hitUrl : handler.hitSrc));
                                Toast.makeText(context, R.string.long_click_copy_succ, Toast.LENGTH_LONG).show();
                            }
                            break;
                        case 4:// 分享地址
                            ShareDialog.ShareResult share = new ShareDialog.ShareResult();
                            share.url = handler.hitUrl;
                            share.title = handler.hitTitle;
                            ShareDialog urlDialog = ShareDialog.show(view, share, null);
                            if (urlDialog != null) {
                                urlDialog.start(-1);
                            }
                            break;
                        case 1:
                            ActionHelper.ActionOptions options = new ActionHelper.ActionOptions();
                            AppConfig cfg = App.getConfig();
                            // The permission-check and share options follow app config switches,
                            // and the action cannot be cancelled.
                            options.checkPermission = cfg.isEnabled(22);
                            options.share = cfg.isEnabled(23);
                            options.cancelable = false;
                            ActionHelper.runAction(view, options);
                            break;
                        case 5:// 保存图片
                        case 8:// 二维码
                            // Codes 5 and 8 share one image-fetching path with three sources, and
                            // only the last step differs: code 5 saves the bitmap, code 8 scans it
                            // for a QR code.
                            if (handler.hitSrc.startsWith("data:")) {
                                int dot = handler.hitSrc.indexOf("base64,");
                                // Only base64 data URIs are decoded. For
                                // data:image/png;base64,AAAA the marker is found at 15, and
                                // skipping its 7 characters starts the payload at 22, giving AAAA.
                                if (dot > 0) {
                                    try {
                                        // A decode failure is caught and ignored, so there is
                                        // neither a saved image nor a scan.
                                        Bitmap bitmap = ScanUtils.decodeBitmap(handler.hitSrc.substring(dot + 7));
                                        if (n == 5) {
                                            handler.saveImage(bitmap, null, null);
                                        } else {
                                            handler.scanQr(bitmap, ViewHelper.showLoading(0, view.getViewEx()));
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                                // Every data URI ends here, so one without a base64 marker does
                                // nothing.
                                break;
                            }
                            // Web images are downloaded asynchronously, with a loading popup shown
                            // first and handed to DownloadCallback together with the code n.
                            if (handler.hitSrc.startsWith("http:") || handler.hitSrc.startsWith("https:")) {
                                final LoadingPopup loading = ViewHelper.showLoading(0, view.getViewEx());
                                HttpRequest req = HttpRequest.get(handler.hitSrc);
                                DownloadCallback callback = new DownloadCallback(handler, loading, context, n);
                                req.enqueue(callback, new CallbackAdapter(req, 11, callback));
                            } else {
                                final LoadingPopup loading = ViewHelper.showLoading(0, view.getViewEx());
                                // Other schemes are rendered by the page itself. Backslashes are
                                // doubled before quotes and line breaks are escaped, so the
                                // backslashes added later are not doubled again; it'x becomes
                                // it\'x inside the single-quoted literal.
                                String url = handler.hitSrc;
                                // 转义后放入脚本的字符串字面量
                                String quotedUrl = url.replace("\\", "\\\\").replace("'", "\\'")
                                        .replace("\n", "\\n").replace("\r", "\\r");
                                // 自定义协议，采用Canvas转换
                                String script = ""+
                                        "(await async function(u){\n" +
                                        "try {\n" +
                                        " var i = new Image();\n" +
                                        " i.src = u;\n" +
                                        " await new Promise(function(r) { setTimeout(r, 500) });" + // wait 500ms
                                        " var c = document.createElement('canvas');\n" +
                                        " c.width = i.width;\n" +
                                        " c.height = i.height;\n" +
                                        " c.getContext('2d').drawImage(i,0,0,i.width,i.height);\n" +
                                        " return c.toDataURL('image/jpeg').substr(23);\n" +
                                        "} catch(e) {\n" +
                                        " return ''\n" +
                                        "}\n" +
                                        "}('" + quotedUrl + "'))";
                                // The script waits 500 ms for the image and draws it on a canvas
                                // of its own size. It returns the JPEG data URL minus its
                                // 23-character prefix data:image/jpeg;base64, leaving bare base64
                                // text, or an empty string if anything throws.
                                BitmapCallback callback = new BitmapCallback(handler, loading, context, n);
                                // The evaluation result reaches BitmapCallback through
                                // CookieValueCallback, which is also given the view and the
                                // unescaped URL.
                                view.evaluateJavascript(script, new CookieValueCallback(callback, view, url));
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;

            case 1:// Toast.makeText
                Context ctx = (Context) target;
                // Toast.makeText with an int resolves it as a string resource, so an unknown id
                // throws Resources.NotFoundException.
                Toast toast = Toast.makeText(ctx, index, Toast.LENGTH_LONG);
                toast.show();
                break;

            default:
                ((androidx.core.content.res.ResourcesCompat.FontCallback) target).onFontRetrievalFailed(index);
        }
    }
}
