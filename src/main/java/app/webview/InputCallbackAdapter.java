/*
 * Adapter in which each instance fills one callback role, and each method casts target to the
 * object that role needs. In onComplete, type picks whether the value is a payment response or a
 * string. A target that does not fit the method that fires throws ClassCastException.
 */
package app.webview;

import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import androidx.appcompat.widget.AppCompatEditText;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

import com.google.gson.internal.ObjectConstructor;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.EnumMap;

public final class InputCallbackAdapter
        implements
            app.bridge.CacheUtils.DoneListener,
            ConfirmDialog.Callback,
            ObjectConstructor,
            com.lt.plugin.HttpRequest.Callback,
            web.BitmapLoader.FinishListener,
            com.lt.plugin.HttpRequest.ResponseHandler,
            futures.TaskFactory,
            InputConnectionCompat.OnCommitContentListener,
            dialog.ProgressDialog.CancelListener {

    public final int type;

    public final Object target;

    @Override
    public futures.CallHandle createTask(Object obj) throws Exception {
        // Runs the transformer synchronously on obj and wraps its result in a new CallHandle; an
        // exception from the transformer propagates out of createTask.
        futures.Transformer transformer = (futures.Transformer) this.target;
        return new futures.CallHandle<>(transformer.transform(obj));
    }

    @Override
    public void onDone() {
        ((web.BitmapLoader) this.target).reload();
    }

    @Override
    public void onCancel() {
        // call is null when no upload request is active, and cancel is then skipped.
        futures.CallHandle call = ((app.bridge.UploadTask) this.target).call;
        if (call != null) {
            call.cancel();
        }
    }

    @Override
    public boolean onCommitContent(InputContentInfoCompat content, int flags, Bundle bundle) {
        AppCompatEditText appCompatEditText = (AppCompatEditText) this.target;
        int sdkInt = Build.VERSION.SDK_INT;
        // On API 25 and later with the read-URI grant flag set, permission is requested first; if
        // that throws, the content is refused by returning false.
        if (sdkInt >= 25 && (flags & 1) != 0) {
            try {
                content.requestPermission();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                return false;
            }
            // The unwrapped platform object goes into a copy of the extras, so the caller's bundle
            // is left unchanged.
            Parcelable parcelable = (Parcelable) content.unwrap();
            Bundle bundle2 = bundle == null ? new Bundle() : new Bundle(bundle);
            bundle2.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", parcelable);
            bundle = bundle2;
        }
        ContentInfoCompat.Builder builder;
        InputContentInfoCompat impl = content;
        // The content URI is wrapped as a one-item clip, with source 2 marking it as coming from
        // the input method.
        ClipData clipData = new ClipData(impl.getDescription(), new ClipData.Item(impl.getContentUri()));
        if (sdkInt >= 31) {
            builder = new ContentInfoCompat.Builder(clipData, 2);
        } else {
            ContentInfoCompat.Builder legacyBuilder = new ContentInfoCompat.Builder(clipData, 2);
            legacyBuilder.setClip(clipData);
            legacyBuilder.setSource(2);
            builder = legacyBuilder;
        }
        builder.setLinkUri(impl.getLinkUri());
        builder.setExtras(bundle);
        // performReceiveContent returns whatever part no receiver consumed, so true means all the
        // content was accepted.
        return ViewCompat.performReceiveContent(appCompatEditText, builder.build()) == null;
    }

    @Override
    public void onComplete(Exception exc, Object obj) {
        // Type 4 treats the value as a payment response; every other type passes it on as a
        // string.
        switch (this.type) {
            case 4:
                ((com.lt.plugin.ResultCallback) this.target).onResult((model.PayResponse) obj, exc);
                return;
            default:
                ((com.lt.plugin.ResultCallback) this.target).onResult((String) obj, exc);
                return;
        }
    }

    @Override
    public void onResponse(okhttp3.Response reply) {
        com.lt.plugin.HttpRequest.Callback callback = (com.lt.plugin.HttpRequest.Callback) this.target;
        okhttp3.ResponseBody body = reply.body();
        String str = null;
        Exception error = null;
        if (body != null) {
            try {
                // Reads the whole body as a string. A read failure sends a null string with the
                // exception; a missing body sends null with no error.
                str = body.string();
            } catch (Exception e) {
                error = e;
            }
        }
        com.lt.plugin.HttpRequest.notifyCallback(callback, str, error);
    }

    @Override
    public void onResult(boolean confirmed) {
        android.webkit.JsResult result = (android.webkit.JsResult) this.target;
        if (confirmed) {
            result.confirm();
        } else {
            result.cancel();
        }
    }

    @Override
    public void onFinished(Object obj, boolean z) {
        com.lt.plugin.PluginContext plugin = (com.lt.plugin.PluginContext) this.target;
        // When the flag is false, falls back to the embedded scanner with null arguments.
        if (!z) {
            com.lt.app.ScanUtils.scanWithEmbed(plugin, null, null);
        }
    }

    /**
     * Fixes type 7 and targets the callback; the request argument is not stored.
     */
    public InputCallbackAdapter(com.lt.plugin.HttpRequest request, com.lt.plugin.HttpRequest.Callback callback) {
        this.type = 7;
        this.target = callback;
    }

    @Override
    public Object construct() {
        // Builds an empty EnumMap keyed by the first type argument. For example, Map<Color,String>
        // gives new EnumMap(Color.class).
        Type keyType = ((ParameterizedType) this.target).getActualTypeArguments()[0];
        return new EnumMap((Class) keyType);
    }

    public InputCallbackAdapter(int type, Object target) {
        this.type = type;
        this.target = target;
    }
}
