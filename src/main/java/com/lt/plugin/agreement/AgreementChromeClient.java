/*
 * Handles pop-up window requests from the agreement WebView by giving the page a new WebView that
 * never shows content itself. Any navigation in that window is sent to the system as an
 * ACTION_VIEW intent, so target=_blank links and window.open calls open in an external app. true
 * is returned in every case.
 */
package com.lt.plugin.agreement;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class AgreementChromeClient extends WebChromeClient {
    public final Context context;

    public AgreementChromeClient(Context context) {
        this.context = context;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message message) {
        // Only a message that carries a WebViewTransport can receive the new WebView; otherwise
        // nothing is created, though true is still returned.
        if (message != null && message.obj instanceof WebView.WebViewTransport) {
            // The new WebView is never attached to a layout; it exists only to catch the URL the
            // pop-up loads.
            WebView nwv = new WebView(view.getContext());
            nwv.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    openExternal(Uri.parse(url));
                    return true;
                }

                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    openExternal(request.getUrl());
                    return true;
                }

                void openExternal(Uri uri) {
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    try {
                        intent.setData(uri);
                        // Any failure, such as no app being able to handle the URL, is printed and
                        // ignored, and the user stays on the current page.
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            ((WebView.WebViewTransport) message.obj).setWebView(nwv);
            // The transport must hold the new WebView before sendToTarget returns it to the opener
            // page.
            message.sendToTarget();
        }
        return true;
    }
}
