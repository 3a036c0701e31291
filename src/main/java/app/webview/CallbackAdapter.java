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

import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;
import com.lt.plugin.Tools;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.Hashtable;

import net.hangdeng.h5.R;

import org.json.JSONObject;

/**
 * One adapter serves many callback interfaces. type selects the branch, and target must have the
 * class that branch casts to, or a ClassCastException follows.
 */
public final class CallbackAdapter
        implements
        stages.Stage.Listener,
        webhost.MediaPicker.FileChooserCallback,
        app.bridge.CacheUtils.DoneListener,
        ConfirmDialog.Callback,
        ObjectConstructor,
        com.lt.plugin.HttpRequest.Callback,
        com.lt.plugin.ResultCallback,
        com.lt.plugin.HttpRequest.ResponseHandler,
        app.flow.ProgressListener,
        tasks.Completion,
        futures.CallHandle.TaskChainListener,
        viewsupport.InsetsListener,
        browser.BitmapLoader.FinishListener,
        futures.Transformer,
        accessibility.ViewCommand {

    public final int type;

    public final Object target;

    public CallbackAdapter(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    public CallbackAdapter(Object owner, int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public Object construct() {
        // Type 4 expects a Constructor, 5 a Class, and anything else a Type.
        switch (this.type) {
            case 4:
                return ConstructorConstructor.ʿ((Constructor) this.target);
            case 5:
                return ConstructorConstructor.ʻ((Class) this.target);
            default:
                return ConstructorConstructor.ʼ((Type) this.target);
        }
    }

    @Override
    public void finish() {
        ((streams.PendingEnd) this.target).complete();
    }

    @Override
    public viewsupport.WindowInsetsWrapper onApplyWindowInsets(View view, viewsupport.WindowInsetsWrapper insets) {
        viewsupport.WindowInsetsWrapper.Impl impl = insets.impl;
        app.bridge.WebDelegate delegate = (app.bridge.WebDelegate) this.target;
        app.bridge.WebDelegate.BarConfig barConfig = delegate.barConfig;
        // Re-hides a bar the config marks hidden whenever the insets report it shown again (1
        // status bar, 2 navigation bar), then falls back to default inset handling.
        if (!barConfig.statusBar.visible && impl.isVisible(1)) {
            delegate.hideStatusBar();
        }
        if (!barConfig.navigationBar.visible && impl.isVisible(2)) {
            delegate.hideNavigationBar();
        }
        return viewsupport.ViewSupport.applyDefault(view, insets);
    }

    @Override
    public Object transform(Object value) {
        String charsetName = (String) this.target;
        streams.ByteQueue queue = (streams.ByteQueue) value;
        // A null charset name passes null on; Charset.forName throws for an unknown name.
        String text = queue.readString(charsetName != null ? Charset.forName(charsetName) : null);
        // The queue is recycled right after reading and must not be used again.
        queue.recycle();
        return text;
    }

    @Override
    public boolean openDrawer(View view) {
        DrawerLayout drawerLayout = (DrawerLayout) this.target;
        // Returns true only when both checks pass and the drawer call is made.
        if (DrawerLayout.י(view) && drawerLayout.ˉ(view) != 2) {
            drawerLayout.ʼ(view, true);
            return true;
        }
        return false;
    }

    @Override
    public void onResult(boolean confirmed) {
        browser.PromptResult result = (browser.PromptResult) this.target;
        if (confirmed) {
            result.confirm();
        } else {
            result.cancel();
        }
    }

    @Override
    public void onRegistered(Object obj) {
        com.lt.plugin.PluginContext plugin = (com.lt.plugin.PluginContext) this.target;
        results.ActivityOutcome outcome = (results.ActivityOutcome) obj;
        int requestCode = com.lt.plugin.PluginContext.lastRequestCode;
    }

    @Override
    public void onProgress(long loaded, long total) {
        int i = this.type;
        Object obj = this.target;
        switch (i) {
            case 12:
                Handler handler = (Tools.ProgressHandler) obj;
                // Type 12 posts message 0 with longs under load and total, so the handler reads
                // progress on its own thread.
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
                if (uploadTask.progressDialog != null) {
                    // Dialog updates run on the UI thread, and only when a progress dialog exists.
                    activity.runOnUiThread(new app.bridge.ProgressUpdater(uploadTask, total, loaded));
                }
                try {
                    // Sent to the page as {"a":0,"b":loaded,"c":total}, e.g.
                    // {"a":0,"b":512,"c":2048}; a JSON failure is only logged.
                    JSONObject jSONObject = new JSONObject();
                    jSONObject.put("a", 0);
                    jSONObject.put("b", loaded);
                    jSONObject.put("c", total);
                    webhost.ScriptBridge.callback(activity, 0, jSONObject.toString(), uploadTask.resultCallback, true);
                    return;
                } catch (Exception e) {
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
            case 7:
                ((app.bridge.AliPayCallback) obj2).onResult((models.PayResponse) obj, exc);
                return;
            case 8:
                ((app.bridge.WxPayCallback) obj2).onResult((models.PayResponse) obj, exc);
                return;
            default:
                app.bridge.ApkUpdater updater = (app.bridge.ApkUpdater) obj2;
                File file = (File) obj;
                // The panel is dismissed and cleared before the result is checked, on success and
                // failure alike.
                dialogs.ProgressPanel progressDialog = updater.progressDialog;
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    updater.progressDialog = null;
                }
                // Installs only with no error and an existing, non-empty file.
                if (exc == null && file != null && file.exists() && file.length() > 0) {
                    Context context = updater.context;
                    Hashtable cache = com.lt.app.ScanUtils.cache;
                    // canRequestPackageInstalls exists from API 26, hence the device check. If the
                    // first install fails and installs cannot be requested, the user is sent to
                    // settings instead.
                    if (context.getApplicationInfo().targetSdkVersion > 26 && Build.VERSION.SDK_INT >= 26) {
                        if (com.lt.app.ScanUtils.installApk(context, file)) {
                            return;
                        }
                        if (!context.getPackageManager().canRequestPackageInstalls()) {
                            new AlertDialog.Builder(context).setMessage(R.string.perm_no_unknow)
                                    .setPositiveButton(R.string.go_setting, new com.lt.app.InstallSettingsListener(context, file))
                                    .setNegativeButton(R.string.cancel, null).create().show();
                            return;
                        }
                    }
                    // Reached on older targets or devices, or when install requests are already
                    // allowed.
                    com.lt.app.ScanUtils.installApk(context, file);
                } else if (!updater.downloadTask.request.options.silent) {
                    Toast.makeText(updater.context, R.string.down_file_fail, Toast.LENGTH_LONG).show();
                }
                return;
        }
    }

    @Override
    public void onResponse(httpclient.HttpReply reply) {
        com.lt.plugin.HttpRequest.Callback callback = (com.lt.plugin.HttpRequest.Callback) this.target;
        // With no callback, nothing is delivered.
        if (callback == null) {
            return;
        }
        httpclient.ReplyBody body = reply.body;
        byte[] data = null;
        if (body != null) {
            try {
                data = body.readBytes();
            } catch (Exception e) {
                data = null;
            }
        }
        com.lt.plugin.HttpRequest.deliver(callback, data, null);
    }

    @Override
    public void onFinished(Object obj, boolean z) {
        app.bridge.ShareDialog shareDialog = (app.bridge.ShareDialog) this.target;
        // The dialog closes only when the flag is false.
        if (!z) {
            shareDialog.close();
        }
    }

    @Override
    public void onFailure(Exception exc, Object obj, futures.CallHandle.TaskChainResult result) {
        ((futures.ResultListener) this.target).onError(exc, obj);
    }

    @Override
    public void onFileChosen(Uri[] uriArr) {
        ValueCallback valueCallback = (ValueCallback) this.target;
        // A null callback is tolerated; the result is then dropped.
        if (valueCallback != null) {
            valueCallback.onReceiveValue(uriArr);
        }
    }

    @Override
    public void onDone() {
        com.lt.app.ViewHelper.showToast(((ClearCacheItem) this.target).view.getContext(), R.string.act_clear_cache_ok);
    }

    public void onSplashFinished() {
        app.startup.SplashFragment splashFragment = (app.startup.SplashFragment) this.target;
        // The guide is shown only when flagged and the activity is present and alive. Otherwise
        // the splash is dismissed allowing state loss, so it does not throw after state is saved.
        if (splashFragment.showGuide && splashFragment.getActivity() != null
                && com.lt.plugin.ResultSender.isAlive(splashFragment.getActivity())) {
            app.startup.GuideFragment guideFragment = new app.startup.GuideFragment();
            guideFragment.embedded = true;
            guideFragment.onFinish = new com.google.android.material.datepicker.s_2(4, splashFragment);
            androidx.fragment.app.FragmentManager childFragmentManager = splashFragment.getChildFragmentManager();
            androidx.fragment.app.BackStackRecord transaction = new androidx.fragment.app.BackStackRecord(childFragmentManager);
            transaction.doAddOp(com.mobile.auth.R.id.container, guideFragment, null, 2);
            transaction.commitInternal(true);
            return;
        }
        splashFragment.dismissAllowingStateLoss();
    }

    public Boolean isWithinLimits(Integer num) {
        Integer minimum = -1;
        models.AppConfig config = (models.AppConfig) this.target;
        // A null config gives false; a negative num skips the max check.
        return config != null && (minimum.intValue() < 0 || config.matchesMin(minimum))
                && (num.intValue() < 0 || config.matchesMax(num));
    }
}
