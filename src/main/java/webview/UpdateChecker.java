package webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.lt.app.App;
import com.lt.plugin.HttpRequest;
import com.lt.plugin.ResultCallbacks;

import dialog.ProgressDialog;

import net.hangdeng.h5.R;

/**
 * The update offer. check asks the maker's server (gate/ver/) whether a newer APK than this
 * version exists; an answer with apkUrl is offered, and confirming it downloads the APK
 * (ResultCallbacks.onConfirm → ApkUpdater).
 */
public final class UpdateChecker implements HttpRequest.Callback, DialogInterface.OnClickListener {
    // from the server's answer
    public String apkUrl;
    public transient Activity activity;
    public transient ProgressDialog.ConfirmListener confirmListener;

    /** With the server setting empty nothing is sent. */
    public static void check(Activity activity) {
        App app = App.instance;
        String url = app.resolveUrl("gate/ver/");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        UpdateChecker checker = new UpdateChecker();
        checker.activity = activity;
        HttpRequest request = HttpRequest.get(url + "?id=" + app.getPackageName() + "&ver=" + app.configVersion);
        request.enqueue(checker, new ResultCallbacks(request, TypeToken.get(UpdateChecker.class), checker));
    }

    @Override
    public void onComplete(Exception err, Object res) {
        UpdateChecker offer = (UpdateChecker) res;
        if (offer == null || TextUtils.isEmpty(offer.apkUrl) || activity.isFinishing()) {
            return;
        }
        confirm(activity, activity.getString(R.string.newUpdateAvailable), new ResultCallbacks(offer, 0, activity));
    }

    /** Shows message with OK and Cancel; OK goes to listener. */
    public static void confirm(Context context, String message, ProgressDialog.ConfirmListener listener) {
        UpdateChecker button = new UpdateChecker();
        button.confirmListener = listener;
        new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(R.string.ok, button)
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        confirmListener.onConfirm();
    }
}
