/*
 * Drives the download engine against a local HttpServer that serves a fixed 20000-byte pattern and
 * honours Range headers. It answers 206 from the requested offset, 416 at or past the end, and 404
 * for /gone. Each request is added to a DownloadQueue with the DownloadManager and given a
 * listener that records "code result keep" strings. The tests cover resuming from bytes already on
 * disk, how progress, pause and error events update the task state in dm.manager.taskStates, and
 * how TaskRunnable runs a file-sync task and a reference-draining loop.
 */
package download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.lt.app.TaskRunnable;
import com.lt.plugin.EventListener;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cache.ReferenceCleaner;
import loader.LoadTask;
import notification.DownloadManager;
import progress.TransferManager;
import request.TransferRequest;
import result.TransferResponse;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    static final byte[] DATA = new byte[20000];
    HttpServer server;
    DownloadManager dm;
    File file;
    final List<String> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < DATA.length; i++) DATA[i] = (byte) i;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            // Keeps only the digits of the header, so "bytes=5000-" gives an offset of 5000.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            // /gone always gets 404. Otherwise an offset at or past 20000 gets 416, a Range header
            // gets 206, and no header gets 200.
            int code = ex.getRequestURI().getPath().equals("/gone") ? 404 : from >= DATA.length ? 416 : range != null ? 206 : 200;
            // For /f, the 416 names the full length of 20000; any other path names 1, which cannot
            // match the local file's size.
            if (code == 416) ex.getResponseHeaders().add("Content-Range", "bytes */" + (ex.getRequestURI().getPath().equals("/f") ? DATA.length : 1));
            if (code == 206) ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (DATA.length - 1) + "/" + DATA.length);
            // The length is the remaining byte count; -1 sends no body for 404 and 416.
            ex.sendResponseHeaders(code, code < 300 ? DATA.length - from : -1);
            try (OutputStream os = ex.getResponseBody()) {
                if (code < 300) os.write(DATA, from, DATA.length - from);
            }
        });
        server.start();
        dm = new DownloadManager(RuntimeEnvironment.getApplication());
        dm.init();
        file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "d.bin");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    DownloadRequest request(String path) {
        DownloadRequest r = new DownloadRequest("http://127.0.0.1:" + server.getAddress().getPort() + path, Uri.fromFile(file), true);
        new DownloadQueue().add(r, dm);
        // The listener is stored under the request's key, so answers only ever holds this
        // request's events.
        dm.listeners.put(r.key(), new EventListener() {
            @Override
            public void onEvent(int code, String result, boolean keep) {
                answers.add(code + " " + result + " " + keep);
            }
        });
        return r;
    }

    String download(String path, int have) throws IOException {
        // Seeds the target with the first "have" bytes of DATA. copyOf pads with zeros, so 30000
        // gives a file longer than the served data.
        Files.write(file.toPath(), Arrays.copyOf(DATA, have));
        answers.clear();
        request(path).run();
        // Every finished download, whether it succeeded or failed, must leave no task state
        // behind.
        assertTrue(dm.manager.taskStates.states.isEmpty());
        // Only the last answer is returned, which is the outcome that comes after any progress
        // answers.
        return answers.get(answers.size() - 1);
    }

    @Test
    public void engineResumesAndReportsThroughTheListener() throws Exception {
        // resumed: the bytes on disk count as done, the rest is appended
        assertEquals("0 {\"a\":1,\"t\":20000,\"d\":20000} false", download("/f", 5000));
        assertArrayEquals(DATA, Files.readAllBytes(file.toPath()));
        // 416 naming the file's own length: complete already
        assertEquals("0 {\"a\":1,\"t\":20000,\"d\":20000} false", download("/f", 20000));
        // /other at offset 30000 gets a 416 naming length 1, which does not match, so the engine
        // answers 1 and names the offset.
        assertEquals("1 Response code can't handled on internal 416 with current offset 30000 false", download("/other", 30000));
        assertTrue(download("/gone", 0).startsWith("1 Response code 404 for "));
    }

    @Test
    public void listenerSumsProgressMarksChunksAndDropsStateOnError() {
        DownloadRequest r = request("/f");
        // The start call itself adds no answer: the final list holds only the two progress answers
        // and the error.
        dm.onStart(r, new TransferRequest(0, 1000), null);
        // Progress values are added up: 300 then 200 give d 500, and the same total shows in
        // bytesDone and in chunk 0's count.
        dm.onProgress(r, 0, 300);
        dm.onProgress(r, 0, 200);
        TransferManager.TaskState state = dm.manager.taskStates.find(r, r.key());
        assertEquals(500, state.bytesDone);
        assertEquals(500L, (long) state.chunkBytes.get(0));
        assertEquals("0 {\"a\":0,\"t\":1000,\"d\":500} true", answers.get(1));
        // Progress alone has not marked the chunk done; the pause at 500 does.
        assertFalse(state.chunks.done[0]);
        dm.onPause(r, 0, 500);
        assertTrue(state.chunks.done[0]);
        // The error answers with the exception message and keep false, and removes the task state.
        dm.onError(r, TransferResponse.ERROR, new IOException("cut"));
        // With the state gone, this late progress adds no answer.
        dm.onProgress(r, 0, 100);
        assertEquals(Arrays.asList("0 {\"a\":0,\"t\":1000,\"d\":300} true", "0 {\"a\":0,\"t\":1000,\"d\":500} true", "1 cut false"), answers);
        assertTrue(dm.manager.taskStates.states.isEmpty());
    }

    @Test
    public void taskRunnableSyncsFilesAndDrainsCollectedReferences() throws Exception {
        // The stream is closed before the task runs, so its sync fails and run leaves the failure
        // in sync.error instead of throwing.
        FileOutputStream out = new FileOutputStream(file);
        out.close();
        LoadTask sync = new LoadTask(request("/f"), out);
        new TaskRunnable(4, sync).run();
        assertNotNull(sync.error);
        ReferenceCleaner cleaner = new ReferenceCleaner();
        // Two tracked entries, keyed a and b; only a is enqueued below.
        for (Object[] e : new Object[][]{{"a", new Object()}, {"b", DATA}}) {
            cleaner.references.put(e[0], new ReferenceCleaner.TrackedReference(e[0], e[1], cleaner.queue));
        }
        Thread drain = new Thread(new TaskRunnable(2, cleaner));
        drain.start();
        // Enqueuing by hand puts a on the cleaner's queue, where the draining task picks it up and
        // removes its key.
        cleaner.references.get("a").enqueue();
        // Polls for about one second at most.
        for (int i = 0; i < 100 && cleaner.references.containsKey("a"); i++) Thread.sleep(10);
        assertEquals(Arrays.asList("b"), new ArrayList<>(cleaner.references.keySet()));
        // The drain loop must end when interrupted; join waits up to one second before checking.
        drain.interrupt();
        drain.join(1000);
        assertFalse(drain.isAlive());
    }
}
