package ui;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

/**
 * A tap on a photo hides the toolbar and the text, and the next tap shows them again.
 */
public final class ToolbarClickListener implements View.OnClickListener {
    public final Activity activity;
    public final View toolbar;
    public final TextView text;
    public final int kind;

    public ToolbarClickListener(Activity activity, View toolbar, TextView text, int kind) {
        this.activity = activity;
        this.toolbar = toolbar;
        this.text = text;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        int visibility = toolbar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        toolbar.setVisibility(visibility);
        text.setVisibility(visibility);
    }
}
