/*
 * Puts an EditText and a clear icon side by side in a horizontal LinearLayout. The view listens to
 * its own EditText, so the icon's visibility follows whether there is any text. A tap on the icon
 * is handed to a ClickAction built with 2 and this view, and afterClear hides the icon again.
 */
package widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.webview.ClickAction;

/** An edit text with a clear button that shows while there is text. */
public class ClearableInput extends LinearLayout implements TextWatcher {
    public final EditText editText;
    public final ImageView clearButton;

    public ClearableInput(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        editText = new EditText(context);
        clearButton = new ImageView(context);
        clearButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(new ClickAction(2, this));
        editText.addTextChangedListener(this);
        // Zero width with weight 1 lets the field fill whatever space the icon leaves.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(clearButton, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public void afterClear() {
        clearButton.setVisibility(View.GONE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // This runs after every edit, including setText, so length 0 hides the icon and any other
        // length shows it.
        clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
    }
}
