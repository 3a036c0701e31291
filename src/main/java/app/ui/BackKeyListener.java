/*
 * Dismisses the popup when the back key reaches its content view.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;

// 返回键监听
public final class BackKeyListener implements View.OnKeyListener {
    public final FadePopupWindow popup;

    public BackKeyListener(FadePopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            popup.dismiss();
            // Returning true consumes the back key so the activity doesn't also handle it. Other
            // keys return false and pass through.
            return true;
        }
        return false;
    }
}
