/*
 * Takes one share request from a page to its destination and reports the outcome to the page's
 * JsCallback. start chooses the path by target: a negative target opens a picker that feeds the
 * chosen row back into start, 3 opens the system share sheet, 2 runs a page script before Weibo,
 * and other targets go to WeChat. On the WeChat path the shared image or thumbnail is downloaded
 * first when there is one. Content in any of its three shapes is normalised by toShareContent
 * before use.
 */
package app.bridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import app.jsbridge.JsCallback;
import app.webview.CallbackAdapter;
import app.webview.ResultRelay;

import com.lt.app.CallbackDispatcher;
import com.lt.app.ScanUtils;
import com.lt.app.ViewHelper;
import com.lt.plugin.HttpRequest;
import com.lt.plugin.IWeibo;
import com.lt.plugin.IWx;
import com.lt.plugin.ResultSender;
import com.lt.plugin.Tools;

import dialog.ProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import model.ShareContent;

import net.hangdeng.h5.R;

/**
 * Shares a page's content: to a WeChat chat (target 0) or timeline (1), to Weibo (2) or through the
 * system share sheet (3); target -1 lets the user pick one.
 */
public final class ShareDialog implements DialogInterface.OnClickListener {
    /** Script answering the page's description, shared to Weibo as text. */
    public static final String DESCRIPTION_SCRIPT = "(function(){var m=document.querySelector('meta[name=description]');return m?m.content:''})()";

    /**
     * Must have an Activity context, which show checks; the Weibo branch of start also casts it to
     * WebView to run DESCRIPTION_SCRIPT.
     */
    public final View view;
    /**
     * One of three shapes: toShareContent returns a ShareContent as it is, wraps an ImageShare,
     * and casts anything else to ShareResult.
     */
    public final Object content;
    public final JsCallback callback;
    /**
     * Set only when start shows the picker, so close does nothing after a direct target.
     */
    public AlertDialog dialog;
    /**
     * saveFile builds its File from path, so path must be set before saveFile runs.
     */
    public final PathHolder pathHolder = new PathHolder();
    /**
     * wxContent and wx are set only when start takes the WeChat branch; saveFile uses both, so it
     * needs such a start first.
     */
    public com.lt.plugin.wx.ShareContent wxContent;
    public IWx wx;

    /** An image of the page, by its URL. */
    public static final class ImageShare {
        public String imageUrl;
        public int type;
    }

    /** A link; text is filled from the page, or fallback. */
    public static final class ShareResult {
        public String url;
        public String title;
        public String text;
        /**
         * The Weibo text to use when the page gives none: the page's text if it is set, otherwise
         * the title, a space and the url.
         */
        public String fallback;
    }

    public static final class Holder {
        public Object owner;
    }

    public static final class PathHolder {
        public String path;
    }

    public static final class SaveTask {
        public ShareDialog owner;
    }

    public interface ShareDialogListener {
        void onShareComplete(ShareResult result);
    }

    public ShareDialog(View view, Object content, JsCallback callback) {
        this.view = view;
        this.content = content;
        this.callback = callback;
    }

    /**
     * content is an ImageShare, a ShareResult or a model.ShareContent. Null when the view has no
     * activity to share from.
     */
    public static ShareDialog show(View view, Object content, JsCallback callback) {
        // Both checks give null because start and share cast the view's context to Activity.
        if (view == null || !(view.getContext() instanceof Activity)) {
            return null;
        }
        return new ShareDialog(view, content, callback);
    }

    public void start(int target) {
        Activity activity = (Activity) view.getContext();
        if (target < 0) {
            // The four rows are in target order 0 to 3, so onClick passes the tapped row index
            // straight back to start as the target.
            dialog = new AlertDialog.Builder(activity)
                    .setItems(new CharSequence[]{"微信好友", "微信朋友圈", "微博", activity.getText(R.string.act_share_nemu)}, this)
                    .create();
            dialog.show();
            return;
        }
        ShareContent share = toShareContent();
        // images is null when the model has no content block; only the WeChat image paths read it.
        List<String> images = share.content != null ? share.content.images : null;
        if (target == 3) {
            share(share, activity, callback);
        } else if (target == 2) {
            IWeibo weibo = (IWeibo) ResultSender.loadPlugin("Weibo");
            if (weibo == null) {
                Tools.notifyMissingPlugin(activity, "", "Weibo");
                return;
            }
            ShareResult result = new ShareResult();
            result.url = share.url;
            result.title = share.title;
            // For example, title News, url u and empty text give News u.
            result.fallback = TextUtils.isEmpty(share.text) ? share.title + " " + share.url : share.text;
            ((WebView) view).evaluateJavascript(DESCRIPTION_SCRIPT, new ValueReceiver(result, 0, new CallbackDispatcher(this, 0, weibo)));
        } else {
            // Every other non-negative target reaches WeChat. Only 1 selects the timeline, so 0
            // and any value above 3 share to a chat.
            wx = (IWx) ResultSender.loadPlugin("Wx");
            if (wx == null) {
                Tools.notifyMissingPlugin(activity, "", "Wx");
                return;
            }
            wxContent = new com.lt.plugin.wx.ShareContent();
            wxContent.timeline = target == 1;
            wxContent.title = share.title;
            wxContent.description = share.text;
            if (content instanceof ImageShare) {
                // the long-pressed image is saved first, then shared from its path
                File file = Tools.getCacheFile(activity, "share.jpg");
                SaveTask task = new SaveTask();
                task.owner = this;
                // For an ImageShare, toShareContent put exactly one URL in images, so get(0)
                // exists.
                Tools.download(activity, images.get(0), file, new ShareImageDownloadCallback(task, pathHolder, file, wxContent.timeline, activity), null);
            } else if (images != null && !images.isEmpty()) {
                // Only the first image is downloaded for WeChat; any further images are not shared
                // on this path.
                Holder holder = new Holder();
                holder.owner = this;
                Tools.download(activity, images.get(0), Tools.getCacheFile(activity, "share.jpg"),
                        new DownloadCallback(holder, progress(activity), activity, wxContent, wx), null);
            } else {
                com.lt.plugin.wx.ShareContent.WebpageContent page = new com.lt.plugin.wx.ShareContent.WebpageContent();
                page.url = share.url;
                wxContent.mediaObject = page;
                if (TextUtils.isEmpty(share.imageUrl)) {
                    wx.share(wxContent, activity, new ResultRelay(2, this));
                    return;
                }
                // the thumbnail is loaded first
                final PopupLoadCallback listener = new PopupLoadCallback(this, ViewHelper.showLoading(0, view), wxContent, wx);
                HttpRequest request = HttpRequest.get(share.imageUrl);
                HttpRequest.Callback loaded = new HttpRequest.Callback() {
                    @Override
                    public void onComplete(Exception err, Object res) {
                        // A null body gives a null bitmap without calling decode, and bytes that
                        // are not an image also decode to null, so the listener must accept null.
                        byte[] data = (byte[]) res;
                        listener.onComplete(err, data != null ? BitmapFactory.decodeByteArray(data, 0, data.length) : null);
                    }
                };
                request.enqueue(loaded, new CallbackAdapter(request, 11, loaded));
            }
        }
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        start(which);
    }

    /** The content as the page's share model. */
    public final ShareContent toShareContent() {
        // The same object is returned, not a copy, so changes made to the result also change
        // content.
        if (content instanceof ShareContent) {
            return (ShareContent) content;
        }
        ShareContent share = new ShareContent();
        if (content instanceof ImageShare) {
            share.content = new ShareContent.Content();
            share.content.images = new ArrayList<>();
            share.content.images.add(((ImageShare) content).imageUrl);
        } else {
            ShareResult result = (ShareResult) content;
            share.url = result.url;
            share.title = result.title;
            share.text = result.text;
        }
        return share;
    }

    /** The WeChat outcome: status 0 or 1 to the page. */
    public void onShared(boolean ok) {
        // Success gives status 0 and failure 1, with no message; close then removes the picker if
        // it is still showing.
        FileChooser.showResult((Activity) view.getContext(), ok ? 0 : 1, null, callback, false);
        close();
    }

    public void close() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** The image saved at pathHolder.path goes to WeChat (timeline or chat). */
    public void saveFile(boolean timeline) {
        // This overrides the timeline flag that start set, so the caller's choice wins.
        wxContent.timeline = timeline;
        shareImage(this, view.getContext(), new File(pathHolder.path), wxContent, wx);
    }

    /**
     * Sends the share through the system share sheet: content.file with its type, content.images
     * as image streams, or else text and url as text.
     */
    public static void share(ShareContent share, Context context, JsCallback callback) {
        Activity activity = (Activity) context;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (!TextUtils.isEmpty(share.title)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, share.title);
        }
        // For example, text Hi and url u give Hi u; empty text with url u gives u; neither gives
        // an empty string.
        String text = TextUtils.isEmpty(share.text) ? "" : share.text;
        if (!TextUtils.isEmpty(share.url)) {
            text = TextUtils.isEmpty(text) ? share.url : text + " " + share.url;
        }
        intent.putExtra(Intent.EXTRA_TEXT, text);
        ShareContent.Content c = share.content;
        // A file takes precedence over images, and images over a text-only share; a file with an
        // empty url falls through to images.
        if (c != null && c.file != null && !TextUtils.isEmpty(c.file.url)) {
            String name = android.webkit.URLUtil.guessFileName(c.file.url, null, c.file.mimeType);
            Tools.download(activity, c.file.url, Tools.getCacheFile(activity, name),
                    new DownloadCallback(progress(activity), activity, callback, intent, share), null);
        } else if (c != null && c.images != null && !c.images.isEmpty()) {
            // every image is fetched into a share file; the files go on together
            ShareCallback shareCallback = new ShareCallback(activity, callback, intent, share);
            CallbackDispatcher names = new CallbackDispatcher(share, 0, activity);
            fetchImages(activity, c.images, names, new ArrayList<File>(), shareCallback);
        } else {
            launchShare(intent, share.title, activity, callback);
        }
    }

    /**
     * Fetches images one by one into the files names.apply(index) gives (file: URLs are used as they
     * are); a failed image leaves null in its place.
     */
    public static void fetchImages(final Context context, final List<String> images, final CallbackDispatcher names,
                                   final List<File> files, final ShareCallback done) {
        // The number of files gathered so far is the index of the next image, so each call handles
        // one image and files keeps the images' order.
        final int index = files.size();
        if (index >= images.size()) {
            done.onValue(files);
            return;
        }
        File file = (File) names.apply(index);
        // For a file: URL nothing is downloaded; the file that names gives for that index is added
        // in its place.
        if (android.webkit.URLUtil.isFileUrl(images.get(index))) {
            files.add(file);
            fetchImages(context, images, names, files, done);
            return;
        }
        Tools.download(context, images.get(index), file, new com.lt.plugin.ResultCallback<File, String>() {
            @Override
            public void onResult(File result, String error) {
                // Adding the result before recursing is what moves index on; the next call ends
                // the walk once every image has an entry.
                files.add(result);
                fetchImages(context, images, names, files, done);
            }
        }, null);
    }

    /** Opens the system share sheet; the page gets status 0 once it is open, 1 when it cannot open. */
    public static void launchShare(Intent intent, String title, Activity activity, JsCallback callback) {
        // Lets the receiving app read any content URIs that the intent carries.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(Intent.createChooser(intent, title));
            // Status 0 only means the chooser started, not that anything was shared.
            FileChooser.showResult(activity, 0, null, callback, false);
        } catch (Exception e) {
            FileChooser.showResult(activity, 1, e.getMessage(), callback, false);
        }
    }

    /** Shares an image file to WeChat with a small thumbnail; the outcome goes to owner.onShared. */
    public static void shareImage(Object owner, Context context, File file, com.lt.plugin.wx.ShareContent content, IWx wx) {
        // A missing file is shown as a toast and reported through onShared(false), which also
        // closes the picker; owner must be a ShareDialog here.
        if (file == null || !file.exists()) {
            Tools.showToast(context, R.string.down_file_fail);
            ((ShareDialog) owner).onShared(false);
            return;
        }
        com.lt.plugin.wx.ShareContent.ImageContent image = new com.lt.plugin.wx.ShareContent.ImageContent();
        image.imagePath = file.getAbsolutePath();
        content.mediaObject = image;
        Bitmap bitmap = BitmapFactory.decodeFile(image.imagePath);
        // Only a file that decodes gets a thumbnail; otherwise thumbImage keeps whatever it
        // already held.
        if (bitmap != null) {
            content.thumbImage = ScanUtils.scaleBitmap(bitmap, 150, 150);
        }
        wx.share(content, context, new ToggleCallback((ShareDialog) owner, 0));
    }

    /** A progress dialog for a download that cannot be cancelled. */
    public static ProgressDialog progress(Context context) {
        ProgressDialog.ProgressDialogBuilder builder = new ProgressDialog.ProgressDialogBuilder(context);
        builder.setMessage(R.string.downloading);
        // Neither the back key nor a touch outside closes the dialog, so it stays up until code
        // dismisses it.
        builder.cancelable = false;
        builder.cancelOnTouchOutside = false;
        return builder.create();
    }
}
