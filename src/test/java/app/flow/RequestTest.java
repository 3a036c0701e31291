/*
 * Exercises HttpClient against a local HttpServer. One handler on every path returns the
 * 50000-byte BIG body for /big. Otherwise it echoes the method, whether the body held an up.txt
 * file part, and a non-ASCII é. Each request is built and handed to await, which enqueues a
 * callback storing error and result in outcome and polls until they arrive. The tests cover text
 * bodies, multipart uploads, streaming to a file, failures and results dropped for a finished
 * activity.
 */
package app.flow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import futures.CallHandle;
import testing.Page;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {
    static final byte[] BIG = new byte[50000];
    HttpServer server;
    String base;
    Object[] outcome;

    @Before
    public void setUp() throws Exception {
        // Refilled on every setUp; the static array is shared with the handler.
        Arrays.fill(BIG, (byte) 'x');
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] in = ex.getRequestBody().readAllBytes();
            byte[] out = ex.getRequestURI().getPath().equals("/big") ? BIG
                    : (ex.getRequestMethod() + " " + new String(in, StandardCharsets.UTF_8).contains("filename=\"up.txt\"") + " é").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    void await(CallHandle handle) {
        // Cleared first so a result from an earlier call cannot end the wait.
        outcome = null;
        handle.enqueue((e, r) -> outcome = new Object[]{e, r});
        Page.await(() -> outcome != null);
        assertNotNull(outcome);
    }

    @Test
    public void buildReadsTextBodyInChunks() throws Exception {
        await(HttpClient.create(RuntimeEnvironment.getApplication()).load("GET", base + "/echo").build());
        assertEquals("GET false é", outcome[1]);
        // A 50000-byte body checks that the text comes back whole, not only its first chunk.
        await(HttpClient.create(RuntimeEnvironment.getApplication()).load("GET", base + "/big").build());
        assertEquals(new String(BIG), outcome[1]);
    }

    @Test
    public void addFileKeepsAMethodThatWasSet() throws Exception {
        File up = new File(RuntimeEnvironment.getApplication().getCacheDir(), "up.txt");
        Files.write(up.toPath(), "hello".getBytes());
        // true in the echo shows the file went as a multipart part named up.txt, and PUT shows
        // adding a file did not reset the method.
        await(HttpClient.create(RuntimeEnvironment.getApplication()).load("PUT", base + "/u").addFile("f", null, up).build());
        assertEquals("PUT true é", outcome[1]);
    }

    @Test
    public void writeToFileStreamsTheBody() throws Exception {
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.bin");
        await(HttpClient.create(RuntimeEnvironment.getApplication()).load("GET", base + "/big").writeTo(out));
        assertNull(outcome[0]);
        // On success the callback gets no error and the target file itself as the result.
        assertEquals(out, outcome[1]);
        assertArrayEquals(BIG, Files.readAllBytes(out.toPath()));
    }

    @Test
    public void failuresAndFinishedActivities() throws Exception {
        // With the server stopped, the next request cannot connect.
        server.stop(0);
        await(HttpClient.create(RuntimeEnvironment.getApplication()).load("GET", base + "/gone").build());
        assertNotNull(outcome[0]);
        await(HttpClient.create(RuntimeEnvironment.getApplication()).load("GET", "not a url").build());
        // An unparseable URL reaches the callback as IllegalArgumentException instead of being
        // thrown from the call.
        assertTrue(outcome[0] instanceof IllegalArgumentException);
        // the result of a request whose activity has finished is dropped
        setUp();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.finish();
        boolean[] closed = {false};
        Object[] dropped = {null};
        HttpClient.create(activity).load("GET", base + "/echo").writeTo(new ByteArrayOutputStream() {
            @Override
            public void close() {
                closed[0] = true;
            }
        }, true).enqueue((e, r) -> dropped[0] = r);
        // The body is still written and the stream closed although the activity has finished.
        Page.await(() -> closed[0]);
        // A second full request is awaited before checking, giving the first request's callback
        // its chance to run.
        await(HttpClient.create(RuntimeEnvironment.getApplication()).load("GET", base + "/echo").build());
        assertTrue(closed[0]);
        assertNull(dropped[0]);
    }
}
