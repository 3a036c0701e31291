/*
 * Shows a page-supplied image in a dialog and turns taps on it into events for one page callback
 * id. A touch records where the tap fell in image pixels, and the click that follows hands that
 * point to ClickHandler. Closing the dialog sends onDismiss without keep, while dispatch always
 * sends with keep so that more events can follow.
 */
package app.bridge;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import app.image.ImageMap;
import app.jsbridge.JsCallback;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import java.util.Map;

import org.json.JSONObject;

/**
 * The image-map dialog of one page call: events go to the call's callback id, which stays
 * registered until the dialog closes.
 */
public final class ImageMapDialog implements DialogInterface.OnDismissListener {
    public final WebView webView;
    public final String callbackId;

    public ImageMapDialog(WebView webView, String callbackId) {
        this.webView = webView;
        this.callbackId = callbackId;
    }

    /**
     * Shows map.src in a dialog; a tap is turned into image pixels and checked by ClickHandler.
     */
    public void show(ImageMap map) {
        final ImageView image = new ImageView(webView.getContext());
        image.setAdjustViewBounds(true);
        // pos is shared with ClickHandler. The touch listener fills it on every event, and a click
        // is performed only after the touch ends, so the click sees the coordinates of that same
        // tap.
        final int[] pos = new int[2];
        image.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Removing the padding and applying the inverse image matrix undo the view's
                // scaling and offset; for example, an image drawn at half size with no padding
                // maps a touch at (50, 40) to pixel (100, 80).
                float[] point = {event.getX() - image.getPaddingLeft(), event.getY() - image.getPaddingTop()};
                Matrix inverse = new Matrix();
                image.getImageMatrix().invert(inverse);
                inverse.mapPoints(point);
                pos[0] = (int) point[0];
                pos[1] = (int) point[1];
                // Returning false lets the view handle the event as well, and that is what
                // produces the click.
                return false;
            }
        });
        image.setOnClickListener(new ClickHandler(this, map, pos, 0));
        // SIZE_ORIGINAL keeps Glide from downscaling, so image-matrix coordinates are the source
        // image's own pixels.
        Glide.with(image).load(map.src).override(Target.SIZE_ORIGINAL).into(image);
        Dialog dialog = new Dialog(webView.getContext());
        dialog.setContentView(image);
        dialog.setOnDismissListener(this);
        dialog.show();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        FileChooser.showResult((Activity) webView.getContext(), 0, "{\"event\":\"onDismiss\"}", new JsCallback(webView, callbackId), false);
    }

    /**
     * Sends {"event": event, ...params} to the page callback callbackId, keeping it registered.
     */
    public static void dispatch(String event, String callbackId, Map params, WebView webView) {
        try {
            JSONObject data = params != null ? new JSONObject(params) : new JSONObject();
            data.put("event", event);
            FileChooser.showResult((Activity) webView.getContext(), 0, data.toString(), new JsCallback(webView, callbackId), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
