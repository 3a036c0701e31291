package app.flow;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import app.body.BodyHolder;
import app.http.ParamMap;
import app.multipart.MultipartBody;
import app.step.BodyEmitter;
import app.step.ByteSource;
import app.step.DataSource;
import app.step.OutputSink;
import app.step.StepContext;
import app.webview.CallbackAdapter;

import futures.CallHandle;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * One request: method, URL, query, headers and body, then a task that sends it and reads the
 * response. Results arrive on the main thread.
 */
public class RequestBuilder {
    public final ContextRef contextRef;
    public String uri;
    public String method = "GET";
    // Once set, adding a body does not switch the method to POST.
    public boolean methodWasSet;
    public ParamMap queryParams;
    public ParamMap formParams;
    public MultipartBody multipartBody;
    public BodyHolder requestBody;
    public ProgressListener progressListener;
    public final HeaderMap headers = new HeaderMap();

    public RequestBuilder(Context context) {
        this.contextRef = new ContextRef(context);
    }

    /** Sets method and URL; the method stays when a body is added. */
    public RequestBuilder load(String method, String url) {
        methodWasSet = true;
        return open(method, url);
    }

    /** Sets method and URL; adding a body later makes it a POST. */
    public RequestBuilder open(String method, String url) {
        this.method = method;
        this.uri = url;
        return this;
    }

    public HeaderMap headers() {
        return headers;
    }

    /** Adds a file part; a null mime sends the part without a type. */
    public RequestBuilder addFile(String name, String mime, File file) {
        if (multipartBody == null) {
            multipartBody = new MultipartBody();
            if (!methodWasSet) {
                method = "POST";
            }
            requestBody = multipartBody;
        }
        multipartBody.addFile(name, mime, file);
        return this;
    }

    /** Sends the request; the result is the body as UTF-8 text. */
    public CallHandle build() {
        return buildWith(new ByteSource(new CallbackAdapter(20, null)), null);
    }

    /** Sends the request; the result is what source reads from the body. */
    public CallHandle buildWith(DataSource source, Runnable cancel) {
        SourceTask task = new SourceTask(this, cancel, source);
        task.start();
        return task;
    }

    /** Sends the request and writes the body to out (closed at the end when close); the result is out. */
    public CallHandle writeTo(OutputStream out, boolean close) {
        ChainedTask task = new ChainedTask(this, null, new OutputSink(out, close), out);
        task.start();
        return task;
    }

    /** Sends the request and writes the body to file; the result is the file. */
    public CallHandle writeTo(File file) {
        OutputStream out;
        try {
            out = new FileOutputStream(file);
        } catch (IOException e) {
            CallHandle failed = new CallHandle();
            failed.complete(e, null, null);
            return failed;
        }
        ChainedTask task = new ChainedTask(this, null, new OutputSink(out, true), file);
        task.start();
        return task;
    }

    public Request toRequest() {
        HttpUrl.Builder url = HttpUrl.get(uri).newBuilder();
        if (queryParams != null) {
            for (int i = 0; i < queryParams.names.size(); i++) {
                url.addQueryParameter(queryParams.names.get(i), queryParams.values.get(i));
            }
        }
        Request.Builder rb = new Request.Builder().url(url.build());
        for (Map.Entry<String, List<String>> header : headers.map.entrySet()) {
            for (String value : header.getValue()) {
                rb.addHeader(header.getKey(), value);
            }
        }
        RequestBody body = requestBody == null ? null : requestBody.toRequestBody();
        if (body == null && (method.equals("POST") || method.equals("PUT"))) {
            // OkHttp refuses a POST or PUT without a body: send an empty one
            body = RequestBody.create(new byte[0], null);
        }
        if (body != null && progressListener != null) {
            body = new ProgressBody(body, progressListener);
        }
        return rb.method(method, body).build();
    }

    /** Completes task on the main thread, unless its context has gone, then lets it clean up. */
    public static void reportResult(final RequestBuilder builder, final TaskBase task, final Exception e, final Object value) {
        HttpClient.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (builder.contextRef.isAlive()) {
                    task.complete(e, value, null);
                }
                task.finish();
            }
        });
    }

    /** A sent request: execute gets the response as a Pipeline.Input and reads its body. */
    public abstract class TaskBase extends CallHandle<Object> implements Callback {
        public final Runnable cancelCallback;
        public StepContext stepContext;
        public Call call;

        public TaskBase(Runnable cancelCallback) {
            this.cancelCallback = cancelCallback;
        }

        public void attach(Pipeline.Input input) {
            this.stepContext = input.emitter;
        }

        public abstract void execute(Object input) throws Exception;

        /** Clean-up after the result was reported. */
        public void finish() {
        }

        public final void start() {
            try {
                call = HttpClient.client.newCall(toRequest());
            } catch (Exception e) {
                reportResult(RequestBuilder.this, this, e, null);
                return;
            }
            call.enqueue(this);
        }

        @Override
        public void onResponse(Call call, Response response) {
            BodyEmitter emitter = new BodyEmitter(response.body());
            try {
                execute(new Pipeline.Input(emitter, response));
            } catch (Exception e) {
                response.close();
                reportResult(RequestBuilder.this, this, e, null);
                return;
            }
            emitter.start();
        }

        @Override
        public void onFailure(Call call, IOException e) {
            reportResult(RequestBuilder.this, this, e, null);
        }

        @Override
        protected void onCancel() {
            if (call != null) {
                call.cancel();
            }
            if (cancelCallback != null) {
                cancelCallback.run();
            }
        }
    }

    /** Reports the bytes written while the body is sent. */
    static final class ProgressBody extends RequestBody {
        final RequestBody body;
        final ProgressListener listener;

        ProgressBody(RequestBody body, ProgressListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                long done;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    done += byteCount;
                    listener.onProgress(done, total);
                }
            });
            body.writeTo(counting);
            counting.flush();
        }
    }
}
