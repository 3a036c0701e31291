/*
 * Handles a view click according to the id fixed at construction. Id 0 toggles a tap timer's
 * callback and stops its timer, id 1 dismisses a bottom sheet dialog, and any other id empties a
 * clearable input. Each branch casts target without checking, so the target's type must match the
 * id.
 */
package app.webview;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import java.util.Timer;

import widget.ClearableInput;

public final class ClickAction implements View.OnClickListener {
    public final int id;
    public final Object target;

    public ClickAction(int id, Object target) {
        this.id = id;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.id) {
            case 0:
                TapTimer tapTimer = (TapTimer) this.target;
                CallbackAdapter callbackAdapter = tapTimer.callback;
                if (callbackAdapter != null) {
                    callbackAdapter.showOrDismiss();
                    // The timer is only cancelled when a callback exists; with no callback the
                    // click does nothing at all.
                    Timer timer = tapTimer.timer;
                    if (timer != null) {
                        timer.cancel();
                        // Setting the field to null means a later click finds no timer and skips
                        // the cancel.
                        tapTimer.timer = null;
                        return;
                    }
                    return;
                }
                return;
            case 1:
                ((com.google.android.material.bottomsheet.BottomSheetDialog) this.target).dismiss();
                return;
            default:
                ClearableInput clearableInput = (ClearableInput) this.target;
                EditText editText = clearableInput.editText;
                if (editText != null) {
                    Editable text = editText.getText();
                    if (text != null) {
                        text.clear();
                    }
                    // afterClear runs even when getText returned null, but not when the input has
                    // no EditText.
                    clearableInput.afterClear();
                    return;
                }
                return;
        }
    }
}
