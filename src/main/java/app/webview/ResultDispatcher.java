/*
 * Routes one callback value by type. Type 0 reports an image save by toast. Type 1 forwards text.
 * Type 2 uses a Boolean to either request permissions or close the owner. Type 3 sends a result
 * code. Any other type hands a Uri array to a file chooser callback.
 */
package app.webview;

import android.net.Uri;
import android.widget.Toast;

import net.hangdeng.h5.R;

public final class ResultDispatcher implements com.lt.plugin.ValueCallback2 {

    public final int type;

    public final Object target;

    public ResultDispatcher(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onValue(Object value) {
        switch (type) {
            case 0:
                Uri uri = (Uri) value;
                web.BitmapLoader view = ((LongClickHandler) target).view;
                // A null uri means the save produced no location, so a fixed inline message is
                // shown instead of the success string.
                if (uri == null) {
                    Toast.makeText(view.getContext(), "保存失败", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    Toast.makeText(view.getContext(), R.string.long_click_save_succ, Toast.LENGTH_SHORT).show();
                    return;
                }
            case 1:
                com.lt.plugin.ValueCallback2 callback = (com.lt.plugin.ValueCallback2) target;
                String text = (String) value;
                if (callback != null) {
                    // Null text is sent as an empty string, so the receiver never gets null.
                    if (text == null) {
                        text = "";
                    }
                    callback.onValue(text);
                    return;
                }
                return;
            case 2:
                com.lt.plugin.AgreeDialogs.JsCallArgs callArgs = (com.lt.plugin.AgreeDialogs.JsCallArgs) target;
                com.lt.plugin.PluginContext owner = callArgs.owner;
                if ((Boolean) value) {
                    // Request code 54322 identifies this permission request when the owner
                    // receives the result.
                    androidx.core.app.ActivityCompat.requestPermissions(owner, callArgs.args, 54322);
                } else {
                    owner.onClose();
                }
                return;
            case 3:
                com.lt.plugin.EventListener resultTarget = (com.lt.plugin.EventListener) target;
                // The Boolean is inverted: true sends 0 and false sends 1.
                com.lt.plugin.ResultSender.send(!(Boolean) value ? 1 : 0, "", resultTarget, false);
                return;
            default:
                ((webhost.MediaPicker.FileChooserCallback) target).onFileChosen((Uri[]) value);
                return;
        }
    }
}
