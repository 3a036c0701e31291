/*
 * Handles the user's consent to the app's user agreement and privacy policy for plugin calls made
 * from JavaScript. agreed stores the choice in the LT-APP preferences and replies 0 when agreed
 * and 1 otherwise. onAgree keeps a listener in pendingCallback until onAgreed fires.
 * showAgreementDialog builds a single consent dialog whose links open showWebAgreement. That
 * method shows a policy page in a bottom-sheet WebView and switches to a bundled asset page on
 * load errors.
 */
package com.lt.plugin.agreement;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.http.SslError;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import flow.FlowCallback;

import app.webview.ClickAction;
import app.webview.ResultDispatcher;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lt.app.DialogAction;
import com.lt.app.LinkTarget;
import com.lt.plugin.EventListener;
import com.lt.plugin.IAgreement;
import com.lt.plugin.PluginContext;
import com.lt.plugin.ResultSender;
import com.lt.plugin.ValueCallback2;

import dialog.ProgressDialog;

import agree.AgreeClickListener;

import text.HtmlText;

import java.util.Locale;

import net.hangdeng.h5.R;

import org.json.JSONObject;

public class Agreement implements IAgreement {
    /**
     * Non-null once the consent dialog has been built; showAgreementDialog returns early while it
     * is set, so repeated calls do not stack dialogs.
     */
    public ProgressDialog dialog;
    /**
     * Only one listener waits at a time: a later onAgree call replaces an earlier one, and
     * onAgreed consumes it once.
     */
    public EventListener pendingCallback;

    public Agreement() {
    }

    /**
     * Picks the asset suffix from the current locale. zh-CN gives "-zh", any other Chinese locale
     * such as zh-TW or zh-HK gives "-zh-tw", and every other language gives "". For example,
     * privacy.html becomes privacy-zh.html under zh-CN.
     */
    public static String getLocaleSuffix(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        if (locale != null) {
            String language = locale.getLanguage();
            if (!TextUtils.isEmpty(language) && language.startsWith("zh")) {
                return "CN".equals(locale.getCountry()) ? "-zh" : "-zh-tw";
            }
        }
        return "";
    }

    public void agreed(JSONObject params, PluginContext c, EventListener listener) {
        // Writes only when the key is present; without it the call just reports the stored state.
        if (params != null && params.has("agreed")) {
            boolean agree = params.optBoolean("agreed", false);
            SharedPreferences sp = c.getSharedPreferences("LT-APP", Context.MODE_PRIVATE);
            sp.edit().putBoolean("agree", agree).apply();
            ResultSender.applyAgreement(c, agree, new FlowCallback(10));
        }
        // Reads the state back through ResultSender rather than reusing agree, so the reply
        // follows whatever isAgreed decides.
        boolean agreed = ResultSender.isAgreed(c);
        ResultSender.send(agreed ? 0 : 1, "", listener, false);
    }

    public void userPrivacy(JSONObject params, PluginContext c, EventListener listener) {
        showWebAgreement(c, false);
    }

    public void agreement(JSONObject params, PluginContext c, EventListener callback) {
        // ResultDispatcher adapts the EventListener to the ValueCallback2<Boolean> that the dialog
        // reports to.
        showAgreementDialog(c, new ResultDispatcher(3, callback));
    }

    public void onAgree(JSONObject params, PluginContext c, EventListener cb) {
        // If the user has already agreed, it replies 0 at once and drops any earlier waiting
        // listener; otherwise it keeps cb so onAgreed can answer it later.
        if (ResultSender.isAgreed(c)) {
            pendingCallback = null;
            ResultSender.send(0, "", cb, false);
        } else {
            pendingCallback = cb;
        }
    }

    @Override
    public final void onAgreed(boolean agreed) {
        // Reads the field first and clears it after firing, so each waiting listener is answered
        // exactly once.
        EventListener cb = pendingCallback;
        if (cb != null) {
            cb.onEvent(agreed ? 0 : 1, "", false);
            pendingCallback = null;
        }
    }

    public void userAgreement(JSONObject params, PluginContext c, EventListener listener) {
        showWebAgreement(c, true);
    }

    @Override
    public final synchronized void showAgreementDialog(final Context c, final ValueCallback2<Boolean> callback) {
        // The synchronized method and this check allow at most one consent dialog per Agreement
        // while dialog stays set.
        if (dialog != null) return;
        View v = View.inflate(c, R.layout.plugin_ag, null);
        TextView content = v.findViewById(R.id.content);
        content.setMovementMethod(LinkMovementMethod.getInstance());
        String appName = c.getString(R.string.app_name);
        // app_name fills both format slots in the consent text, which is parsed as HTML so that
        // its links become URLSpans.
        CharSequence text = HtmlText.fromHtml(c.getString(R.string.plugin_ag_content, appName, appName));
        content.setText(text);
        // Reads the text back from the TextView, since the view may store it as a different object
        // than the one passed in.
        text = content.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable s = (Spannable) text;
            URLSpan[] urls = s.getSpans(0, end, URLSpan.class);
            // Copies the text, strips all its spans (styling included), then puts a LinkSpan over
            // each former URLSpan range, so a tap opens the in-app web view instead of a browser.
            SpannableStringBuilder spannable = new SpannableStringBuilder(text);
            spannable.clearSpans();
            for (URLSpan span : urls) {
                LinkTarget target = new LinkTarget(this, c, span);
                LinkSpan ls = new LinkSpan();
                ls.target = target;
                spannable.setSpan(ls, s.getSpanStart(span), s.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            content.setText(spannable);
        }

        ProgressDialog.ProgressDialogBuilder builder = new ProgressDialog.ProgressDialogBuilder(c);
        // Neither the back key nor a tap outside closes it, so the user must choose refuse or
        // agree.
        builder.cancelable = false;
        builder.cancelOnTouchOutside = false;
        builder.setView(v);
        builder.dismissListener = new DialogAction(1, this);
        dialog = new ProgressDialog(builder);
        // One listener serves both buttons and receives this Agreement, the caller's callback and
        // the context.
        AgreeClickListener l = new AgreeClickListener(this, callback, c, 0);
        v.findViewById(R.id.refuse).setOnClickListener(l);
        v.findViewById(R.id.agree).setOnClickListener(l);
        // In landscape, the dialog is widened to 80% of the longer screen side; for example, a
        // 2400x1080 screen gives 1920 pixels.
        if (c.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams attributes = window.getAttributes();
                DisplayMetrics metrics = c.getResources().getDisplayMetrics();
                attributes.width = (int) (Math.max(metrics.heightPixels, metrics.widthPixels) * 0.8f);
                window.setAttributes(attributes);
            }
        }
        dialog.show();
    }

    //显示用户协议或隐私政策
    public final void showWebAgreement(Context c, boolean isUa) {
        @SuppressLint({"InflateParams"}) View view = View.inflate(c, R.layout.plugin_ag_content, null);
        WebView wb = view.findViewById(R.id.web);
        @SuppressLint("SetJavaScriptEnabled") WebSettings settings = wb.getSettings();
        // These settings let remote policy pages scale to the screen, zoom without on-screen
        // controls, use DOM storage, and open pop-ups through AgreementChromeClient.
        settings.setJavaScriptEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setDomStorageEnabled(true);
        // A secure page loads no subresource over plain http.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // A non-empty p_agreement_ua or p_agreement_pp string resource replaces the bundled page.
        // An empty one uses the agreement or privacy asset plus the locale suffix, for example
        // privacy-zh-tw.html under zh-TW.
        String url = "";
        if (isUa) {
            url = c.getString(R.string.p_agreement_ua);
            if (TextUtils.isEmpty(url)) {
                url = "file:///android_asset/agreement" + getLocaleSuffix(c) + ".html";
            }
        } else {
            url = c.getString(R.string.p_agreement_pp);
            if (TextUtils.isEmpty(url)) {
                url = "file:///android_asset/privacy" + getLocaleSuffix(c) + ".html";
            }
        }

        wb.setWebChromeClient(new AgreementChromeClient(c));
        wb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keeps every navigation inside this WebView instead of handing links to another
                // app.
                view.loadUrl(url);
                return true;
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    WebResourceRequest request) {
                view.loadUrl(request.getUrl() + "");
                return true;
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only a failed main page triggers the fallback; failed images or scripts leave
                // the page as it is.
                if (request.isForMainFrame()) loadFallback(view);
            }

            @SuppressLint("NewApi")
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                if (request.isForMainFrame()) loadFallback(view);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // This older callback gives no frame information, so any error it reports loads
                // the fallback.
                loadFallback(view);
            }

            // On any SSL error it calls neither proceed nor cancel on the handler; it loads the
            // bundled page instead.
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                loadFallback(view);
            }

            void loadFallback(WebView view) {
                view.loadUrl(isUa ? "file:///android_asset/agreement" + getLocaleSuffix(c) + ".html"
                        : "file:///android_asset/privacy" + getLocaleSuffix(c) + ".html");
            }
        });
        wb.loadUrl(url);
        BottomSheetDialog bsd = new BottomSheetDialog(c);
        bsd.setContentView(view);
        if (c.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the sheet opens fully expanded rather than at its collapsed height.
            bsd.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        view.findViewById(R.id.done)
                .setOnClickListener(new ClickAction(1, bsd));
        bsd.show();
    }

    /**
     * Replaces the HTML links in the consent text; target holds the Agreement, the context and the
     * original URLSpan.
     */
    public static final class LinkSpan extends ClickableSpan {
        public LinkTarget target;

        @Override
        public void onClick(View widget) {
            if (target == null)
                return;
            target.agreement.showWebAgreement(target.context, "agreement://".equals(target.span.getURL()));
        }
    }
}
