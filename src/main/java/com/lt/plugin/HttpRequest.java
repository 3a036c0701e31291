package com.lt.plugin;

import android.os.Handler;
import android.os.Looper;

import dialog.ProgressDialog;

import app.bridge.ApkUpdater;
import app.bridge.DismissListener;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * All requests share CLIENT and its DnsResolver, and every callback is delivered on the main
 * thread.
 */
public final class HttpRequest {
    public static final h9.s_2 CLIENT;
    public static final Handler MAIN_HANDLER;
    public final h9.w_2.a_2 requestBuilder = new h9.w_2.a_2();

    public interface Callback<TRes> {
        void onComplete(Exception err, Object res);
    }

    public interface ResponseHandler {
        void onResponse(h9.y_2 resp);
    }

    static {
        h9.s_2.b_2 builder = new h9.s_2.b_2();
        builder.ᐧ = true;
        builder.ـ = new DnsResolver();
        CLIENT = new h9.s_2(builder);
        MAIN_HANDLER = new Handler(Looper.getMainLooper());
    }

    /**
     * A null callback is ignored. Otherwise the callback always runs later via a post to the main
     * looper, even when called from the main thread.
     */
    public static void notifyCallback(final Callback call, final Object res, final Exception err) {
        if (call == null) {
            return;
        }
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public final void run() {
                call.onComplete(err, res);
            }
        });
    }

    public static void onProgress(long read, long count, DismissListener progress) {
        ApkUpdater apkUpdater = progress.owner;
        ProgressDialog progressDialog = apkUpdater.progressDialog;
        if (progressDialog != null) {
            // Sizes are shown in KiB, truncated: 5,242,880 bytes gives a max of 5120, and 1,500
            // bytes read gives progress 1.
            progressDialog.setMax((int) (count / 1024));
            apkUpdater.progressDialog.setProgress((int) (read / 1024));
        }
    }

    public static HttpRequest get(String url) {
        HttpRequest req = new HttpRequest();
        h9.w_2.a_2 rb = req.requestBuilder;
        rb.ʾ(url);
        rb.ʼ("GET", null);
        return req;
    }

    public static HttpRequest post(String url, FormBuilder fb) {
        HttpRequest req = new HttpRequest();
        h9.w_2.a_2 rb = req.requestBuilder;
        rb.ʾ(url);
        // The pairs collected in fb become the POST body.
        h9.m_2.a_2 formBody = fb.headers;
        rb.ʼ("POST", new h9.m_2(formBody.ʻ, formBody.ʼ));
        return req;
    }

    public final <TRes> Call enqueue(final Callback<TRes> call, final ResponseHandler handler) {
        h9.s_2 client = CLIENT;
        h9.w_2 request = this.requestBuilder.ʻ();
        h9.v_2 rc = h9.v_2.ʽ(client, request);
        Object cb = new Object() {
            public final void ʼ(h9.y_2 resp) {
                // Only 2xx responses reach the handler. A null response or any other status
                // reports "failed resp" with no result.
                if (resp != null) {
                    int statusCode = resp.ˉ;
                    if (statusCode >= 200 && statusCode < 300) {
                        handler.onResponse(resp);
                        return;
                    }
                }
                HttpRequest.notifyCallback(call, null, new Exception("failed resp"));
            }

            public final void ʻ(IOException e) {
                // A null IOException is replaced, so the callback always sees a non-null error.
                Exception err = e == null ? new Exception("failed") : e;
                HttpRequest.notifyCallback(call, null, err);
            }
        };
        // mark the call as executed and hand it to the dispatcher
        synchronized (rc) {
            // The flag is checked and set under the lock so this call is dispatched at most once.
            if (rc.ˎ) {
                throw new IllegalStateException("Already Executed");
            }
            rc.ˎ = true;
        }
        Object stackTrace = o9.g_2.ʻ.ˋ();
        rc.ˈ.ʽ = stackTrace;
        rc.ˆ.ˆ.ʻ(rc.new a_2(cb));
        return new Call(rc);
    }

    public static final class DnsResolver implements h9.k_2 {
        public final i7.a_2 resolver;

        public DnsResolver() {
            List<String> servers = new ArrayList<>(3);
            servers.add("223.5.5.5");
            servers.add("119.29.29.29");
            servers.add("223.6.6.6");
            // The three listed servers are tried in shuffled order, varying per instance, followed
            // by three fixed entries; hence size plus 3.
            i7.c_2[] chain = new i7.c_2[servers.size() + 3];
            Collections.shuffle(servers);
            for (int i = 0; i < servers.size(); i++) {
                chain[i] = new j7.h(servers.get(i));
            }
            chain[servers.size()] = new j7.h("8.8.8.8");
            chain[servers.size() + 1] = new j7.j_2("https://dns.alidns.com/dns-query");
            chain[servers.size() + 2] = new j7.j_2("https://1.12.12.12/dns-query");
            this.resolver = new i7.a_2(chain);
        }

        @Override
        public final List<InetAddress> ʻ(String hostname) throws UnknownHostException {
            try {
                i7.f_2[] records = this.resolver.ʼ(hostname);
                if (records.length > 0) {
                    List<InetAddress> addrs = new ArrayList<>(records.length);
                    for (i7.f_2 rec : records) {
                        // Null records and those failing the 1/28 check are skipped. If none
                        // remain, the system resolver is used.
                        if (rec != null && (rec.ʼ == 1 || rec.ʼ == 28)) {
                            addrs.add(InetAddress.getByName(rec.ʻ));
                        }
                    }
                    if (addrs.size() > 0) {
                        return addrs;
                    }
                }
            } catch (Exception e) {
                // Any resolver error is logged and swallowed, falling through to the system
                // lookup.
                e.printStackTrace();
            }
            // fall back to the system resolver
            if (hostname == null) {
                throw new UnknownHostException("hostname == null");
            }
            try {
                // A NullPointerException from the system lookup is rethrown as
                // UnknownHostException, so callers only handle that type.
                return Arrays.asList(InetAddress.getAllByName(hostname));
            } catch (NullPointerException e) {
                UnknownHostException unknownHost = new UnknownHostException("Broken system behaviour for dns lookup of ".concat(hostname));
                unknownHost.initCause(e);
                throw unknownHost;
            }
        }
    }

    public static final class Call {
        public final h9.v_2 call;

        public Call(h9.v_2 call) {
            this.call = call;
        }
    }

    public static final class FormBuilder {
        public final h9.m_2.a_2 headers = new h9.m_2.a_2();

        /**
         * A null value throws before anything is added, and a null name fails at name.length()
         * first, so both lists stay the same length.
         */
        public final void addHeader(String name, String value) {
            h9.m_2.a_2 builder = this.headers;
            if (value != null) {
                builder.ʻ.add(h9.p_2.ʻ(name, 0, name.length(), " \"':;<=>@[]^`{}|/\\?#&!$(),~", false, false, true, true));
                builder.ʼ.add(h9.p_2.ʻ(value, 0, value.length(), " \"':;<=>@[]^`{}|/\\?#&!$(),~", false, false, true, true));
                return;
            }
            throw new NullPointerException("value == null");
        }
    }
}
