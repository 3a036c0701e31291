/*
 * Receives the value returned by a script run in the web view and turns it into a Bitmap for
 * callback. A string longer than 10 characters is decoded in place; anything else starts a GET of
 * url that carries the page's Referer and the URL's cookies. The download result, whether cached
 * or fresh, comes back through ResultCallback type 0, which hands the bitmap to the same callback.
 */
package com.lt.app;

import android.text.TextUtils;
import android.webkit.ValueCallback;

import app.flow.BitmapFetch;
import app.flow.BitmapResult;
import app.flow.ContextRef;
import app.flow.HttpCall;
import app.flow.HttpClient;
import app.flow.HttpDefaults;
import app.flow.HttpFuture;
import app.flow.HttpTask;
import app.flow.RequestBuilder;

import java.util.Locale;

import app.webview.BitmapCallback;

import futures.CallHandle;

import web.BitmapLoader;

/** js返回结果的远程下载回调 */
public final class CookieValueCallback  implements ValueCallback {
    public final BitmapCallback callback;
    public final BitmapLoader webView;
    public final String url;

    public CookieValueCallback(BitmapCallback callback, BitmapLoader webView, String url) {
        this.callback = callback;
        this.webView = webView;
        this.url = url;
    }

    @Override
    public void onReceiveValue(Object value) {
        String dataUrl = (String)value;
        // Example: an empty string, or any value of 10 characters or fewer, falls through to the
        // network path.
        if (!TextUtils.isEmpty(dataUrl) && dataUrl.length() > 10) {
            callback.apply(ScanUtils.decodeBitmap(dataUrl));
            return;
        }
        // 普通下载
        final RequestBuilder request = HttpClient.create(webView.getContext());
        request.load("GET", url);
        String referer = webView.getUrl();
        // A null page URL removes any existing Referer header instead of sending an empty one, and
        // the removal uses the lower-cased name; cookies below follow the same rule.
        if (referer == null)
            request.headers().map.remove("Referer".toLowerCase(Locale.US));
        else
            request.headers().set("Referer", referer);
        String cookies = webView.getCookie(url);
        if (cookies == null)
            request.headers().map.remove("Cookie".toLowerCase(Locale.US));
        else
            request.headers().set("Cookie", cookies);
        // 有缓存时直接完成，否则在后台执行下载任务
        HttpCall bitmapRequest = new HttpCall(request);
        CallHandle task;
        // A request without a URI completes with the shared EMPTY_URI_RESULT and does not touch
        // the network.
        if (bitmapRequest.builder.uri == null) {
            task = HttpDefaults.EMPTY_URI_RESULT;
        }
        else {
            // A cache hit completes a new handle at once with the stored error and value; a miss
            // posts an HttpTask to the main handler and uses the HttpFuture as the handle.
            BitmapFetch call = bitmapRequest.fetchCached(0, 0);
            if (call.cached != null) {
                task = new CallHandle<>();
                BitmapResult cached = call.cached;
                task.complete(cached.error, cached.value, null);
            }
            else {
                ContextRef contextRef = bitmapRequest.builder.contextRef;
                HttpFuture future = new HttpFuture();
                future.contextRef = contextRef;
                HttpClient.mainHandler.post(new HttpTask(bitmapRequest, call, future));
                task = future;
            }
        }
        task.enqueue(new ResultCallback(0, callback));
    }
}
