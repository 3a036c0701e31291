/*
 * One adapter class that stands in for many one-method callbacks. Each interface method casts
 * target to the object its role needs and acts on it. An instance must therefore be built with a
 * target that matches the interface it is registered under, or the cast throws ClassCastException.
 * Where one method serves several roles (construct, onProgress, onComplete), type picks the
 * branch, and the last branch handles any other value. Neither field changes after construction.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.gson.internal.ObjectConstructor;
import com.google.gson.internal.UnsafeAllocator;
import com.lt.plugin.Tools;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.EnumSet;
import java.nio.charset.Charset;

import net.hangdeng.h5.R;

import org.json.JSONObject;

public final class CallbackAdapter
        implements
        androidx.activity.result.ActivityResultCallback,
        webhost.MediaPicker.FileChooserCallback,
        app.bridge.CacheUtils.DoneListener,
        ConfirmDialog.Callback,
        ObjectConstructor,
        com.lt.plugin.HttpRequest.Callback,
        com.lt.plugin.HttpRequest.ResponseHandler,
        app.flow.ProgressListener,
        app.callback.Finishable,
        futures.CallHandle.TaskChainListener,
        androidx.core.view.OnApplyWindowInsetsListener,
        web.BitmapLoader.FinishListener,
        futures.Transformer,
        androidx.core.view.accessibility.AccessibilityViewCommand {

    /**
     * Chooses the branch in the methods that switch on it; all other methods ignore it.
     */
    public final int type;

    /**
     * Receiver of every callback; its runtime type must fit whichever method fires.
     */
    public final Object target;

    public CallbackAdapter(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    /**
     * The owner argument is not stored; only type and target are kept.
     */
    public CallbackAdapter(Object owner, int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public Object construct() {
        switch (this.type) {
            case 4:
                try {
                    // Type 4: target is a no-arg Constructor; any failure is rethrown unchecked,
                    // naming the constructor.
                    return ((Constructor) this.target).newInstance();
                } catch (Exception e) {
                    throw new RuntimeException("Failed to invoke constructor " + this.target + " with no args", e);
                }
            case 5:
                try {
                    // Type 5: target is a Class, instantiated through Gson's UnsafeAllocator,
                    // which skips constructors.
                    return UnsafeAllocator.INSTANCE.newInstance((Class) this.target);
                } catch (Exception e) {
                    throw new RuntimeException("Unable to create instance of " + this.target, e);
                }
            default:
                // Any other type: target is a parameterized EnumSet type. For example,
                // EnumSet<Color> yields EnumSet.noneOf(Color.class), an empty set. A type argument
                // that is not a Class fails the cast.
                Type elementType = ((ParameterizedType) this.target).getActualTypeArguments()[0];
                return EnumSet.noneOf((Class) elementType);
        }
    }

    /**
     * Completes the target CallHandle, passing null for all three arguments.
     */
    @Override
    public void finish() {
        ((futures.CallHandle) this.target).complete(null, null, null);
    }

    @Override
    public androidx.core.view.WindowInsetsCompat onApplyWindowInsets(View view, androidx.core.view.WindowInsetsCompat insets) {
        androidx.core.view.WindowInsetsCompat impl = insets;
        app.bridge.WebDelegate delegate = (app.bridge.WebDelegate) this.target;
        app.bridge.WebDelegate.BarConfig barConfig = delegate.barConfig;
        // The bar config overrides the system: each time insets arrive, a status bar configured
        // hidden but reported visible is hidden again. The navigation bar is checked the same way.
        if (!barConfig.statusBar.visible && impl.isVisible(androidx.core.view.WindowInsetsCompat.Type.statusBars())) {
            delegate.hideStatusBar();
        }
        if (!barConfig.navigationBar.visible && impl.isVisible(androidx.core.view.WindowInsetsCompat.Type.navigationBars())) {
            delegate.hideNavigationBar();
        }
        // The insets then get default handling, so this listener does not consume them.
        return androidx.core.view.ViewCompat.onApplyWindowInsets(view, insets);
    }

    @Override
    public Object transform(Object value) {
        String charsetName = (String) this.target;
        app.step.StepController queue = (app.step.StepController) value;
        // A null charset name passes null, leaving the charset choice to readString.
        String text = queue.readString(charsetName != null ? Charset.forName(charsetName) : null);
        // The queue is recycled right after reading and must not be used afterwards.
        queue.recycle();
        return text;
    }

    @Override
    public boolean perform(View view, androidx.core.view.accessibility.AccessibilityViewCommand.CommandArguments arguments) {
        DrawerLayout drawerLayout = (DrawerLayout) this.target;
        // Only an open drawer that is not locked open gets closed, with animation. Returning true
        // tells accessibility the action was handled.
        if (drawerLayout.isDrawerOpen(view) && drawerLayout.getDrawerLockMode(view) != DrawerLayout.LOCK_MODE_LOCKED_OPEN) {
            drawerLayout.closeDrawer(view, true);
            return true;
        }
        return false;
    }

    @Override
    public void onResult(boolean confirmed) {
        android.webkit.JsResult result = (android.webkit.JsResult) this.target;
        // Maps the dialog answer onto the JS result, so the page's pending confirm gets its
        // answer.
        if (confirmed) {
            result.confirm();
        } else {
            result.cancel();
        }
    }

    @Override
    public void onActivityResult(Object obj) {
        com.lt.plugin.PluginContext plugin = (com.lt.plugin.PluginContext) this.target;
        androidx.activity.result.ActivityResult outcome = (androidx.activity.result.ActivityResult) obj;
    }

    @Override
    public void onProgress(long loaded, long total) {
        int i = this.type;
        Object obj = this.target;
        // Type 12 posts progress to a Handler; any other type updates an upload task.
        switch (i) {
            case 12:
                Handler handler = (Tools.ProgressHandler) obj;
                // The two values travel in a Bundle on message what 0, so the handler's thread
                // reads them as "load" and "total".
                Bundle bundle = new Bundle(2);
                bundle.putLong("load", loaded);
                bundle.putLong("total", total);
                Message obtainMessage = handler.obtainMessage(0);
                obtainMessage.setData(bundle);
                handler.sendMessage(obtainMessage);
                return;
            default:
                app.bridge.UploadTask uploadTask = (app.bridge.UploadTask) obj;
                Activity activity = uploadTask.activity;
                // The progress dialog is updated on the UI thread, and only when one exists.
                if (uploadTask.progressDialog != null) {
                    activity.runOnUiThread(new app.bridge.ProgressUpdater(uploadTask, total, loaded));
                }
                try {
                    // Progress is also reported to the page as JSON. For example, 512 of 2048
                    // bytes gives {"a":0,"b":512,"c":2048}.
                    JSONObject jSONObject = new JSONObject();
                    jSONObject.put("a", 0);
                    jSONObject.put("b", loaded);
                    jSONObject.put("c", total);
                    app.bridge.FileChooser.showResult(activity, 0, jSONObject.toString(), uploadTask.resultCallback, true);
                    return;
                } catch (Exception e) {
                    // A JSON or delivery failure is logged and that progress event is dropped.
                    e.printStackTrace();
                    return;
                }
        }
    }

    @Override
    public void onComplete(Exception exc, Object obj) {
        int i = this.type;
        Object obj2 = this.target;
        switch (i) {
            // Types 7 and 8 pass the payment response and error to their callbacks unchanged.
            case 7:
                ((app.bridge.AliPayCallback) obj2).onResult((model.PayResponse) obj, exc);
                return;
            case 8:
                ((app.bridge.WxPayCallback) obj2).onResult((model.PayResponse) obj, exc);
                return;
            default:
                // Any other type finishes an APK download; the progress dialog is closed first, so
                // it is never left showing.
                app.bridge.ApkUpdater updater = (app.bridge.ApkUpdater) obj2;
                File file = (File) obj;
                dialog.ProgressDialog progressDialog = updater.progressDialog;
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    updater.progressDialog = null;
                }
                // Installs only when there is no error and the file exists with content. Otherwise
                // a toast is shown, unless the download was marked silent.
                if (exc == null && file != null && file.exists() && file.length() > 0) {
                    Context context = updater.context;
                    // When the device runs O or later and the app targets O or later, a direct
                    // install is tried first. If that fails and the app may not request installs,
                    // a dialog offers the unknown-sources settings and the method stops there.
                    if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (com.lt.app.ScanUtils.installApk(context, file)) {
                            return;
                        }
                        if (!context.getPackageManager().canRequestPackageInstalls()) {
                            new AlertDialog.Builder(context).setMessage(R.string.perm_no_unknow)
                                    .setPositiveButton(R.string.go_setting, new com.lt.app.UnknownSourcesClickListener(context, file))
                                    .setNegativeButton(R.string.cancel, null).create().show();
                            return;
                        }
                    }
                    // Reached below O, or after a failed first attempt when install permission is
                    // held, so installApk can run twice.
                    com.lt.app.ScanUtils.installApk(context, file);
                } else if (!updater.downloadTask.request.options.silent) {
                    Toast.makeText(updater.context, R.string.down_file_fail, Toast.LENGTH_LONG).show();
                }
                return;
        }
    }

    @Override
    public void onResponse(okhttp3.Response reply) {
        com.lt.plugin.HttpRequest.Callback callback = (com.lt.plugin.HttpRequest.Callback) this.target;
        // With no callback the response is ignored and its body is not read.
        if (callback == null) {
            return;
        }
        okhttp3.ResponseBody body = reply.body();
        byte[] data = null;
        Exception error = null;
        if (body != null) {
            try {
                // A failed read sends null data with the exception; a missing body sends null data
                // with no error.
                data = body.bytes();
            } catch (Exception e) {
                data = null;
                error = e;
            }
        }
        com.lt.plugin.HttpRequest.notifyCallback(callback, data, error);
    }

    @Override
    public void onFinished(Object obj, boolean z) {
        app.bridge.ShareDialog shareDialog = (app.bridge.ShareDialog) this.target;
        // Closes the share dialog only when the flag is false.
        if (!z) {
            shareDialog.close();
        }
    }

    /**
     * Forwards the error and value to the target listener; the chain result is not passed on.
     */
    @Override
    public void onTaskDone(Exception exc, Object obj, futures.CallHandle.TaskChainResult result) {
        ((futures.ResultListener) this.target).onComplete(exc, obj);
    }

    @Override
    public void onFileChosen(Uri[] uriArr) {
        ValueCallback valueCallback = (ValueCallback) this.target;
        // A null callback drops the chosen URIs.
        if (valueCallback != null) {
            valueCallback.onReceiveValue(uriArr);
        }
    }

    @Override
    public void onDone() {
        com.lt.plugin.Tools.showToast(((View) this.target).getContext(), R.string.act_clear_cache_ok);
    }

    /** Shows the target view when hidden, hides it when shown (TapTimer). */
    public void showOrDismiss() {
        // Any state other than VISIBLE, including INVISIBLE, becomes VISIBLE.
        View view = (View) this.target;
        view.setVisibility(view.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    public void onSplashFinished() {
        app.startup.SplashFragment splashFragment = (app.startup.SplashFragment) this.target;
        // The guide replaces the splash content only when requested and while the activity is
        // still alive; otherwise the splash dismisses at once.
        if (splashFragment.showGuide && splashFragment.getActivity() != null
                && com.lt.plugin.ResultSender.isAlive(splashFragment.getActivity())) {
            app.startup.GuideFragment guideFragment = new app.startup.GuideFragment();
            guideFragment.showStartButton = true;
            // The guide's start button dismisses the splash through this listener.
            guideFragment.startClickListener = new app.startup.SplashDismissListener(splashFragment);
            androidx.fragment.app.FragmentManager childFragmentManager = splashFragment.getChildFragmentManager();
            androidx.fragment.app.FragmentTransaction transaction = childFragmentManager.beginTransaction();
            transaction.replace(com.mobile.auth.R.id.container, guideFragment);
            // Committing with state loss allowed avoids an exception if the activity state was
            // already saved.
            transaction.commitAllowingStateLoss();
            return;
        }
        splashFragment.dismissAllowingStateLoss();
    }

    public Boolean isWithinLimits(Integer num) {
        Integer minimum = -1;
        model.AppConfig config = (model.AppConfig) this.target;
        // A null config gives false. Because minimum is fixed at -1, only the max check can apply,
        // and a negative num passes that check too.
        return config != null && (minimum.intValue() < 0 || config.matchesMin(minimum))
                && (num.intValue() < 0 || config.matchesMax(num));
    }
}
