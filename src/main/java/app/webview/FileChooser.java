/*
 * Handles the page's file input, load progress and title. launchFileChooser answers null at once
 * when the container has no owner. Otherwise it builds a bit mask of picker options from the
 * requested MIME types and settings and opens the media picker. The chosen URIs reach the callback
 * through a CallbackAdapter of type 1. onProgressChanged drives the progress bar and closes the
 * popup; onReceivedTitle forwards titles to the controller's listener.
 */
package app.webview;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.lt.app.App;

import java.util.ArrayList;

public final class FileChooser extends FileChooserBase {
    public final WebController controller;
    public final ProgressBar progressBar;
    public final PopupWindow popup;
    public final AlphaAnimation animation;

    public final void launchFileChooser(ValueCallback<Uri[]> callback, Intent intent, String[] types) {
        com.lt.plugin.WebViewContainer container = controller.container;
        // With no owner activity no picker can open, but the callback still receives null so the
        // pending request is answered.
        if (container.owner == null) {
            if (callback != null) {
                callback.onReceiveValue(null);
            }
            return;
        }
        int flags;

        if (App.isEnabled(18)) {
            // With no intent the starting type is an empty string.
            String mimeType = intent != null ? intent.getType() : "";

            if (types != null && types.length > 0) {
                StringBuilder prefix = new StringBuilder().append(mimeType).append(';');
                StringBuilder builder = new StringBuilder();
                builder.append(types[0]);
                for (int i = 1; i < types.length; i++) {
                    builder.append(";").append(types[i]);
                }
                mimeType = prefix.append(builder.toString()).toString();
                if (intent != null) {
                    StringBuilder typeList = new StringBuilder();
                    typeList.append(types[0]);
                    for (int i = 1; i < types.length; i++) {
                        typeList.append(",").append(types[i]);
                    }
                    intent.setType(typeList.toString());
                }
            }

            // The parsed media types decide which options the picker offers.
            ArrayList supportedTypes = com.lt.plugin.IntentFactory.parseMediaTypes(mimeType);
            com.lt.plugin.IntentFactory.MediaType video = com.lt.plugin.IntentFactory.MediaType.Video;
            boolean hasVideo = supportedTypes.contains(video);
            com.lt.plugin.IntentFactory.MediaType audio = com.lt.plugin.IntentFactory.MediaType.Audio;

            // Bit 2: images, bit 8: video, bit 4: audio.
            if ((!hasVideo && !supportedTypes.contains(audio)
                    || supportedTypes.contains(com.lt.plugin.IntentFactory.MediaType.Image))
                    && !controller.settings.isDisabled(18)) {
                flags = 2;
            } else {
                flags = 0;
            }
            // Video and audio are added independently, each only if requested and not excluded.
            if (!controller.settings.isExcluded(1) && supportedTypes.contains(video)) {
                flags |= 8;
            }
            if (!controller.settings.isExcluded(2) && supportedTypes.contains(audio)) {
                flags |= 4;
            }
        } else {
            // With feature 18 off, no media bits are set, leaving at most the capture bit.
            flags = 0;
        }
        // Bit 1: offer the camera capture option.
        int pickerFlags = (intent == null || !intent.getBooleanExtra("k_is_capture_enabled", false))
                && !controller.settings.isDisabled(19) ? flags | 1 : flags;
        webhost.MediaPicker.open(container.owner, pickerFlags, intent, new CallbackAdapter(1, callback));
    }

    public FileChooser(WebController controller, ProgressBar progressBar, app.bridge.LoadingPopup popup, AlphaAnimation animation) {
        this.controller = controller;
        this.progressBar = progressBar;
        this.popup = popup;
        this.animation = animation;
    }

    /** The bar shows the page's load progress and fades out at 100. */
    @Override
    public void onProgressChanged(WebView view, int progress) {
        // Below 100 any running fade is cleared, so a new load shows the bar again immediately.
        if (progress < 100) {
            progressBar.clearAnimation();
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(progress);
            return;
        }
        // At 100 the bar is filled, the fade starts and the bar is hidden; an open popup is closed
        // at the same point.
        progressBar.setProgress(100);
        progressBar.startAnimation(animation);
        progressBar.setVisibility(View.GONE);
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // Titles are dropped when no listener is set.
        if (controller.listener != null) {
            controller.listener.onTitleChanged(title);
        }
    }
}
