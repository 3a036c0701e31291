package web;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.net.http.SslError;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import app.media.MediaUtils;
import app.webview.ClickListener;
import app.webview.InputCallbackAdapter;
import app.webview.PromptConfirmListener;
import app.webview.RunnableTask;
import client.AuthCallback;
import client.SslErrorCallback;

import net.hangdeng.h5.R;

/**
 * The app's web view. Page events go to listener (app.webview.WebClient); the chrome client is set
 * by WebController.
 */
public class BitmapLoader extends WebView {
    public WebViewListener listener;

    public BitmapLoader(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        setWebViewClient(new ViewClient());
    }

    /** A string result reaches callback as the string itself (the page's JSON text, a data URL...). */
    @Override
    public void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback == null ? null : value -> {
            try {
                value = value != null && value.startsWith("\"") ? (String) new JSONTokener(value).nextValue() : value;
            } catch (JSONException e) {
            }
            callback.onReceiveValue(value);
        });
    }

    /** Runs a script in the page without waiting for its value. */
    public void evaluateJavascript(String script) {
        evaluateJavascript(script, null);
    }

    /** Runs the body of a javascript: URL in the page. */
    public void runJavascriptUrl(String url) {
        evaluateJavascript(Uri.decode(url.substring("javascript:".length())), null);
    }

    public String getCookie(String url) {
        return CookieManager.getInstance().getCookie(url);
    }

    /** The view popups and snapshots anchor to. */
    public View getViewEx() {
        return this;
    }

    /** The hit test of the last touch; the type constants are WebView.HitTestResult's. */
    public HitTestResult getLTHitTestResult() {
        WebView.HitTestResult result = getHitTestResult();
        return result == null ? null : new HitTestResult(result.getType(), result.getExtra());
    }

    /** dark null follows the system night mode. */
    public void setForceDark(Boolean dark) {
        if (dark == null) {
            dark = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        }
        // setForceDark serves apps targeting API < 33, algorithmic darkening the newer ones
        if (MediaUtils.isFeatureEnabled("FORCE_DARK")) {
            getSettings().setForceDark(dark ? WebSettings.FORCE_DARK_ON : WebSettings.FORCE_DARK_OFF);
        }
        if (MediaUtils.isFeatureEnabled("ALGORITHMIC_DARKENING")) {
            getSettings().setAlgorithmicDarkeningAllowed(dark);
        }
    }

    /**
     * Calls the page's function window[name](args). The listener gets the page's answer; handled is
     * false when the page has no such function or it returned false.
     */
    public void callMethod(String name, Object args, FinishListener listener) {
        String script = "(function(f,a){if(typeof f!='function')return false;var r=f(a);return r===undefined?true:r})(window["
                + JSONObject.quote(name) + "]," + (args == null ? "null" : args instanceof String ? JSONObject.quote((String) args) : args.toString()) + ")";
        evaluateJavascript(script, value -> {
            if (listener != null) {
                listener.onFinished(value, value != null && !"false".equals(value) && !"null".equals(value));
            }
        });
    }

    /**
     * Draws the whole page into a bitmap on the UI thread; the listener gets null when the page has
     * no size. A cancelable capture is dropped when the view leaves its window first.
     */
    public void loadBitmap(boolean cancelable, BitmapListener listener) {
        post(() -> {
            if (cancelable && !isAttachedToWindow()) {
                return;
            }
            int width = getWidth();
            int height = Math.max(getHeight(), (int) (getContentHeight() * getResources().getDisplayMetrics().density));
            Bitmap bitmap = null;
            if (width > 0 && height > 0) {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                draw(new Canvas(bitmap));
            }
            listener.onBitmap(bitmap);
        });
    }

    public static final class HitTestResult {
        public final int type;
        public final String extra;

        public HitTestResult(int type, String extra) {
            this.type = type;
            this.extra = extra;
        }
    }

    public interface FinishListener {
        void onFinished(Object result, boolean handled);
    }

    public interface ResultCallback {
        void onAgreeResult(Object result, boolean agreed);
    }

    public interface BitmapListener {
        void onBitmap(Bitmap bitmap);
    }

    /** Hands the page events to listener; HTTP auth asks the user with the auth_prompt form. */
    public final class ViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            UrlRequest request = new UrlRequest(url);
            if (listener == null || listener.shouldIgnoreUrl(BitmapLoader.this, request)) {
                return false;
            }
            return listener.shouldOverrideUrlLoading(BitmapLoader.this, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (listener != null) listener.onPageStarted(url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (listener != null) listener.onPageFinished(url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            if (listener != null) listener.onLoadResource(url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return listener == null ? null : listener.shouldInterceptRequest(BitmapLoader.this, request.getUrl().toString());
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if (listener == null) {
                handler.cancel();
                return;
            }
            listener.onReceivedSslError(BitmapLoader.this, new SslErrorCallback(BitmapLoader.this, handler));
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // A page that failed to load reloads itself once the network is back
            if (request.isForMainFrame()) {
                post(new RunnableTask(new UrlRequest(request.getUrl().toString()), 0, BitmapLoader.this));
            }
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            AuthCallback callback = new AuthCallback(BitmapLoader.this, handler);
            InputCallbackAdapter adapter = new InputCallbackAdapter(0, callback);
            View form = LayoutInflater.from(getContext()).inflate(R.layout.auth_prompt, null);
            new AlertDialog.Builder(getContext()).setTitle(host).setView(form)
                    .setPositiveButton(android.R.string.ok, new PromptConfirmListener(form, adapter))
                    .setNegativeButton(android.R.string.cancel, new ClickListener(0, adapter))
                    .setOnCancelListener(dialog -> {
                        if (listener != null) listener.onCancelRequest(BitmapLoader.this, callback);
                        else handler.cancel();
                    })
                    .show();
        }
    }
}
