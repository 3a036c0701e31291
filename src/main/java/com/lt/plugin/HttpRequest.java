/*
 * Builds GET or form-POST requests on one shared OkHttp client and sends them asynchronously. The
 * client resolves hosts through DnsResolver, which asks a configured chain of DNS servers first
 * and then falls back to the system resolver. A caller creates a request with get or post and
 * sends it with enqueue. A 2xx response goes to the caller's ResponseHandler on OkHttp's callback
 * thread. Other statuses and transport failures reach the Callback through notifyCallback, which
 * posts them to the main thread.
 */
package com.lt.plugin;

import android.os.Handler;
import android.os.Looper;

import com.lt.app.App;

import dialog.ProgressDialog;

import app.bridge.DismissListener;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.hangdeng.h5.R;

import okhttp3.Dns;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.xbill.DNS.DohResolver;
import org.xbill.DNS.ExtendedResolver;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Record;
import org.xbill.DNS.Resolver;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.Type;

public final class HttpRequest {
    /**
     * Built once in the static block and shared by every HttpRequest, so all requests use the same
     * DNS resolver.
     */
    public static final OkHttpClient CLIENT;
    /**
     * Bound to the main looper, so notifyCallback delivers every outcome on the UI thread.
     */
    public static final Handler MAIN_HANDLER;
    /**
     * Filled in by get or post; enqueue builds a request from it each time it is called.
     */
    public final Request.Builder requestBuilder = new Request.Builder();
    // Read by the caller's callback; silent asks it not to report a failure.
    public final Options options = new Options();

    /**
     * onComplete takes the result as Object and does not use TRes. err and res come through
     * notifyCallback unchanged.
     */
    public interface Callback<TRes> {
        void onComplete(Exception err, Object res);
    }

    /**
     * Gets only responses with a 2xx status. enqueue does not close the response on this path, so
     * the handler must read or close it.
     */
    public interface ResponseHandler {
        void onResponse(Response resp);
    }

    static {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Lets OkHttp follow redirects that switch between HTTP and HTTPS.
        builder.followSslRedirects(true);
        // The resolver is made once at class load, so its server order is shuffled once for the
        // life of the client.
        builder.dns(new DnsResolver());
        CLIENT = builder.build();
        MAIN_HANDLER = new Handler(Looper.getMainLooper());
    }

    /**
     * A null callback drops the outcome. Otherwise onComplete runs later on the main thread, never
     * inside this call.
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

    /**
     * Byte counts are scaled to KiB before the int cast, so 5,242,880 bytes gives a maximum of
     * 5120. Nothing is shown when the owner has no dialog.
     */
    public static void onProgress(long read, long count, DismissListener progress) {
        ProgressDialog progressDialog = progress.owner.progressDialog;
        if (progressDialog != null) {
            progressDialog.setMax((int) (count / 1024));
            progressDialog.setProgress((int) (read / 1024));
        }
    }

    /**
     * Sets the method to GET with no body; nothing is sent until enqueue.
     */
    public static HttpRequest get(String url) {
        HttpRequest req = new HttpRequest();
        Request.Builder rb = req.requestBuilder;
        rb.url(url);
        rb.method("GET", null);
        return req;
    }

    /**
     * The fields gathered in fb become an application/x-www-form-urlencoded request body.
     */
    public static HttpRequest post(String url, FormBuilder fb) {
        HttpRequest req = new HttpRequest();
        Request.Builder rb = req.requestBuilder;
        rb.url(url);
        rb.method("POST", fb.fields.build());
        return req;
    }

    /**
     * On a 2xx status only handler is called, and on any other outcome only call is notified. A
     * handler that must tell the caller does it itself, as ResultCallbacks.onResponse does.
     */
    public final <TRes> Call enqueue(final Callback<TRes> call, final ResponseHandler handler) {
        // Each call builds a fresh OkHttp call from the builder, so the same HttpRequest can be
        // sent again.
        okhttp3.Call rc = CLIENT.newCall(requestBuilder.build());
        okhttp3.Callback cb = new okhttp3.Callback() {
            @Override
            public final void onResponse(okhttp3.Call c, Response resp) {
                if (resp != null) {
                    int statusCode = resp.code();
                    if (statusCode >= 200 && statusCode < 300) {
                        handler.onResponse(resp);
                        return;
                    }
                    // A non-2xx response is closed here so its resources are released. A 404, for
                    // example, ends as "failed resp" with a null result.
                    resp.close();
                }
                HttpRequest.notifyCallback(call, null, new Exception("failed resp"));
            }

            @Override
            public final void onFailure(okhttp3.Call c, IOException e) {
                // Ensures the callback always gets a non-null error.
                Exception err = e == null ? new Exception("failed") : e;
                HttpRequest.notifyCallback(call, null, err);
            }
        };
        // mark the call as executed and hand it to the dispatcher; a call is dispatched at most once
        rc.enqueue(cb);
        // The handle keeps the OkHttp call, whose cancel() can stop the request.
        return new Call(this, rc);
    }

    /**
     * Looks up A records through a dnsjava resolver chain. The platform lookup is used instead
     * when there is no chain, when the chain throws, or when it returns no usable address.
     */
    public static final class DnsResolver implements Dns {
        public final Resolver resolver;

        public DnsResolver() {
            // This is only an initial capacity; any number of servers may be set.
            List<String> servers = new ArrayList<>(3);
            servers.addAll(Arrays.asList(setting("dns.servers", R.array.dns_servers)));
            String[] fallback = setting("dns.fallback", R.array.dns_fallback);
            // The listed servers are tried in shuffled order, varying per instance, followed by
            // the fallback entries in their order (https:// ones over DNS-over-HTTPS).
            List<Resolver> chain = new ArrayList<>(servers.size() + fallback.length);
            Collections.shuffle(servers);
            for (int i = 0; i < servers.size(); i++) {
                add(chain, servers.get(i));
            }
            for (String entry : fallback) {
                add(chain, entry);
            }
            // With no servers set, only the system resolver is used.
            this.resolver = chain.isEmpty() ? null : new ExtendedResolver(chain);
        }

        /** A comma-separated system property (tests point it at this machine), else the resource array. */
        static String[] setting(String property, int resId) {
            String value = System.getProperty(property);
            if (value != null) {
                // An empty property gives no entries, so setting it to "" turns that list off.
                // "a,b" gives two entries, and the spaces around them are not trimmed.
                return value.isEmpty() ? new String[0] : value.split(",");
            }
            // Before the application instance exists, no resources can be read, so the list is
            // empty.
            return App.instance != null ? App.instance.getResources().getStringArray(resId) : new String[0];
        }

        /**
         * An entry that cannot become a resolver is logged and left out, so a bad entry shortens
         * the chain instead of failing construction.
         */
        static void add(List<Resolver> chain, String entry) {
            try {
                chain.add(entry.startsWith("https://") ? new DohResolver(entry) : new SimpleResolver(entry));
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }

        @Override
        public final List<InetAddress> lookup(String hostname) throws UnknownHostException {
            try {
                // The query asks for A records, but the type filter below also accepts AAAA
                // records.
                Lookup query = new Lookup(hostname, Type.A);
                // When resolver is null the query never runs, and the system resolver answers.
                query.setResolver(this.resolver);
                Record[] records = this.resolver != null ? query.run() : null;
                if (records != null && records.length > 0) {
                    List<InetAddress> addrs = new ArrayList<>(records.length);
                    for (Record rec : records) {
                        // Null records and those neither A nor AAAA are skipped. If none remain,
                        // the system resolver is used.
                        if (rec != null && (rec.getType() == Type.A || rec.getType() == Type.AAAA)) {
                            // The text of an address record is a literal IP, so getByName parses
                            // it without another DNS query.
                            addrs.add(InetAddress.getByName(rec.rdataToString()));
                        }
                    }
                    if (addrs.size() > 0) {
                        return addrs;
                    }
                }
            } catch (Exception e) {
                // Any failure in the chained lookup is logged, and the system resolver is tried
                // next.
                e.printStackTrace();
            }
            // fall back to the system resolver
            if (hostname == null) {
                throw new UnknownHostException("hostname == null");
            }
            // An unknown name throws UnknownHostException to OkHttp. A NullPointerException from
            // the platform is wrapped, so callers only ever see the exception type that Dns.lookup
            // declares.
            try {
                return Arrays.asList(InetAddress.getAllByName(hostname));
            } catch (NullPointerException e) {
                UnknownHostException unknownHost = new UnknownHostException("Broken system behaviour for dns lookup of ".concat(hostname));
                unknownHost.initCause(e);
                throw unknownHost;
            }
        }
    }

    /**
     * Pairs a sent HttpRequest with the OkHttp call that enqueue made for it.
     */
    public static final class Call {
        public final okhttp3.Call call;
        public final HttpRequest request;

        public Call(HttpRequest request, okhttp3.Call call) {
            this.request = request;
            this.call = call;
        }
    }

    public static final class Options {
        public boolean silent;
    }

    public static final class FormBuilder {
        /**
         * Collects form fields; post turns them into the request body.
         */
        public final FormBody.Builder fields = new FormBody.Builder();

        /**
         * A null value throws before anything is added, and a null name fails in add first, so
         * names and values stay paired.
         */
        public final void addField(String name, String value) {
            if (value != null) {
                fields.add(name, value);
                return;
            }
            throw new NullPointerException("value == null");
        }
    }
}
