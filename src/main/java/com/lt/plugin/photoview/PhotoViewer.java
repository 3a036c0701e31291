/*
 * Full-screen activity that shows the photo options from its intent as ViewPager pages, one
 * PhotoView per item, each loaded by its own HTTP GET. onCreate builds the pages, the page
 * listener and the optional auto-scroll Handler and task, and finish removes them again. Toolbar
 * taps arrive in onClick by numeric tag. Saving runs through saveItem one index at a time, with
 * SaveCallback receiving the next index and one progress dialog reused across the whole chain.
 */
package com.lt.plugin.photoview;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.webview.RunnableTask;

import app.flow.HttpCall;
import app.flow.HttpClient;
import app.flow.RequestBuilder;

import com.github.chrisbanes.photoview.PhotoView;
import com.lt.plugin.IPhotoView.PhotoItem;
import com.lt.plugin.IPhotoView.PhotoOptions;
import com.lt.plugin.IShareImages;
import com.lt.plugin.PluginContext;
import com.lt.plugin.ResultSender;
import com.lt.plugin.Tools;

import dialog.ProgressDialog;
import ui.ToolbarClickListener;
import viewer.PageListener;
import viewer.PhotoPagerAdapter;
import viewer.SaveCallback;

import java.util.ArrayList;

import net.hangdeng.h5.R;

public class PhotoViewer extends PluginContext implements View.OnClickListener {

    /**
     * Fallback page when startIndex is out of range.
     */
    public static final int DEFAULT_INDEX = 0;

    public ViewPager pager;
    public PhotoOptions options;
    public Handler scrollHandler;
    public RunnableTask autoScrollTask;
    public boolean autoScrollRunning = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_viewer);

        options = Tools.fromJson(getIntent().getStringExtra("com.lt.plugin.K_OPTION"), PhotoOptions.class);
        // A missing or unparsable extra closes the viewer at once.
        if (options == null) {
            finish();
            return;
        }

        //force orientation for viewing screen
        if (options.screenOrientation == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (options.screenOrientation == 2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        View toolbar = findViewById(R.id.toolbar);
        TextView txtCount = findViewById(R.id.txt_count);
        TextView txtText = findViewById(R.id.txt_text);
        pager = findViewById(R.id.viewpager);

        if (!options.save) findViewById(R.id.btn_down).setVisibility(View.GONE);
        if (!options.share) findViewById(R.id.btn_share).setVisibility(View.GONE);

        ToolbarClickListener clickListener = new ToolbarClickListener(this, toolbar, txtText, 1);

        // Views are added in item order, so a page index equals its item index.
        ArrayList<PhotoView> photoViews = new ArrayList<>(options.items.size());

        LayoutInflater inflater = LayoutInflater.from(this);
        View wrapper;
        PhotoView image;
        for (PhotoItem item : options.items) {
            wrapper = inflater.inflate(R.layout.photo_item, null, false);
            // The layout's root view is the PhotoView itself, hence the direct cast.
            image = (PhotoView) wrapper;
            image.setOnClickListener(clickListener);
            // Each page gets its own GET request for the item url, aimed at its PhotoView.
            RequestBuilder builder = HttpClient.create(this);
            builder.load("GET", item.url);
            HttpCall http = new HttpCall(builder);
            http.bind(image);
            http.into(image);
            photoViews.add(image);
        }
        PageListener pageListener = new PageListener(this, txtText, txtCount, photoViews);
        pager.addOnPageChangeListener(pageListener);
        pager.setAdapter(new PhotoPagerAdapter(photoViews));
        // With 3 items, a startIndex of 5 or -1 falls back to page 0.
        int pos = options.startIndex >= 0 && options.startIndex < photoViews.size() ? options.startIndex : DEFAULT_INDEX;
        // Called directly so the text and counter are filled even for page 0, where setCurrentItem
        // reports no page change.
        pageListener.updatePage(pos);
        pager.setCurrentItem(pos);

        if (options.autoScrollInterval > 0) {
            scrollHandler = new Handler(Looper.getMainLooper());
            autoScrollTask = new RunnableTask(this, 3, photoViews);
            scheduleAutoScroll();
        }
    }

    @Override
    public final void finish() {
        // Clears listeners and any pending scroll run, so the task can't fire after the viewer
        // closes.
        super.finish();
        if (pager != null) {
            pager.clearOnPageChangeListeners();
        }
        if (scrollHandler != null && autoScrollTask != null) {
            scrollHandler.removeCallbacks(autoScrollTask);
            autoScrollTask = null;
            scrollHandler = null;
        }
    }

    @Override
    public final boolean isOptionSet() {
        // An unset x counts as set; otherwise only the 0x0100000000000000 bit decides, so
        // 0x0100000000000001 gives true and 0x1 gives false.
        if (options.x == 0) return true;
        return (0x0100000000000000L & options.x) == 0x0100000000000000L;
    }

    @Override
    public void onClick(View v) {
        // View tags carry the action: 1 closes, 2 saves every item starting at index 0, 3 shares.
        switch (Integer.parseInt(v.getTag().toString())) {
            case 1:
                finish();
                break;
            case 2:
                saveItem(0, null);
                break;
            case 3:
                // The share plugin is looked up by class name; when it's absent, a missing-plugin
                // notice is shown instead.
                IShareImages shareImages = (IShareImages) ResultSender.loadPlugin("com.lt.plugin.shareimages.PShareImages");
                if (shareImages == null) {
                    Tools.notifyMissingPlugin(this, null, null);
                    return;
                }
                ArrayList<String> images = new ArrayList<>(9);
                // Only the first 9 urls are shared, fewer when there are fewer items.
                for (int i = 0; i < 9 && i < options.items.size(); i++) {
                    images.add(options.items.get(i).url);
                }
                shareImages.share(this, images, options.share_text);
                break;
        }
    }

    @Override
    public final void onClose() {
        finish();
    }

    public final void saveItem(final int index, ProgressDialog progressDialog) {
        // End of the chain: dismiss the dialog if one was made and report success, which also
        // happens when no item was an http(s) url.
        if (index >= options.items.size()) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            Tools.showToast(this, R.string.plugin_photoview_saved);
            return;
        }
        PhotoItem item = options.items.get(index);
        String url = item.url;
        // Non-http(s) urls are skipped by recursing straight to the next index.
        if (!(URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url))) {
            saveItem(index + 1, progressDialog);
            return;
        }

        // The dialog is created on the first downloadable item and passed along to later steps.
        if (progressDialog == null) {
            ProgressDialog.ProgressDialogBuilder builder = new ProgressDialog.ProgressDialogBuilder(this);
            builder.title = getText(R.string.plugin_photoview_save);
            builder.setMessage(R.string.plugin_photoview_saving);
            builder.indeterminate = false;
            builder.setProgress(0, false);
            builder.cancelable = false;
            builder.cancelOnTouchOutside = false;
            progressDialog = builder.create();
        }

        // The maximum is the full item count, skipped items included.
        progressDialog.setMax(options.items.size());

        // Each item downloads into a new png file; SaveCallback gets the dialog and the next
        // index.
        Tools.download(this, url, Tools.createFile(this, "png"), new SaveCallback(this, progressDialog, index + 1), null);
    }

    public final void scheduleAutoScroll() {
        // Runs only while onCreate's handler and task still exist; removing before posting keeps a
        // single pending run, so with 3000 it fires once, 3000 ms after the latest call.
        if (options.autoScrollInterval > 0 && scrollHandler != null && autoScrollTask != null) {
            scrollHandler.removeCallbacks(autoScrollTask);
            scrollHandler.postDelayed(autoScrollTask, options.autoScrollInterval);
        }
    }
}
