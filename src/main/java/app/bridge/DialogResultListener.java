/*
 * Reports which button closed a dialog: onClick stores the clicked view's tag as index and
 * dismisses, then onDismiss sends that index as JSON to callback and drops both references.
 */
package app.bridge;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.lt.plugin.ResultSender;
import com.lt.plugin.Tools;

import java.util.HashMap;

public final class DialogResultListener implements DialogInterface.OnDismissListener, View.OnClickListener {
    public Dialog dialog;
    public int index;
    public com.lt.plugin.EventListener callback;

    @Override
    public void onClick(View v) {
        // Views must carry an Integer tag, or this cast throws.
        index = (int) v.getTag();
        dialog.dismiss();
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        HashMap<String, Object> objectMap = new HashMap<>(1);
        objectMap.put("index", index);
        ResultSender.send(0, Tools.toJson(objectMap), callback, false);
        this.callback = null;
        this.dialog = null;
    }
}
