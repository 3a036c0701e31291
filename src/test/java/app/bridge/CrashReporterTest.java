/*
 * Checks CrashReporter as the process's default uncaught-exception handler. A crash shows the
 * sys_exception toast, posts a log to the maker server once server_url is set, and then ends the
 * process. Process.killProcess is shadowed to throw, so crash can observe the ending without the
 * test JVM exiting. A null throwable is passed only to the handler that was in place before.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Process;

import com.lt.app.App;

import net.hangdeng.h5.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.MakerServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CrashReporterTest.EndingProcess.class)
public class CrashReporterTest {
    /** Ending the process throws here, so System.exit after it is not reached. */
    @Implements(Process.class)
    public static class EndingProcess extends ShadowProcess {
        @Implementation
        protected static void killProcess(int pid) {
            throw new IllegalStateException("process ended");
        }
    }

    static void crash(Throwable ex) {
        try {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);
            // Reached only if the handler returns without ending the process.
            fail();
        } catch (IllegalStateException e) {
            assertEquals("process ended", e.getMessage());
        }
    }

    @Test
    public void crashIsPostedToGateLogThenTheProcessEnds() throws Exception {
        assertSame(CrashReporter.instance, Thread.getDefaultUncaughtExceptionHandler());
        MakerServer server = new MakerServer(App.instance.configKey);
        String url = server.start();
        try {
            crash(new RuntimeException("first"));
            // With no server_url stored, the first crash only shows the toast. The single request
            // counted at the end shows nothing was posted for it.
            assertEquals(App.instance.getString(R.string.sys_exception), ShadowToast.getTextOfLatestToast());
            App.prefs().edit().putString("server_url", url).commit();
            crash(new RuntimeException("boom"));
            // The log post arrives asynchronously, so the test polls up to 200 times 25 ms, 5 s in
            // all, until a log appears.
            for (int i = 0; i < 200 && server.logs.isEmpty(); i++) Thread.sleep(25);
            assertEquals(1, server.logs.size());
            String log = server.logs.get(0);
            assertTrue(log.startsWith("App:"));
            assertTrue(log.contains("Package:net.hangdeng.h5\n"));
            assertTrue(log.contains("\nMODEL:"));
            assertTrue(log.contains("\nBuildDate:"));
            // The log holds header lines such as App, Package, MODEL and BuildDate, followed by
            // the throwable's stack trace.
            assertTrue(log.contains("java.lang.RuntimeException: boom\n\tat app.bridge.CrashReporterTest"));

            // a null throwable only goes to the handler that was there before
            List<Throwable> previous = new ArrayList<>();
            // The handler's stored previous handler is saved here, so it can be put back after
            // onCreate runs again below.
            Thread.UncaughtExceptionHandler kept = CrashReporter.instance.defaultHandler;
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> previous.add(e));
            App.instance.onCreate(); // the app keeps the handler that was there
            try {
                CrashReporter.instance.uncaughtException(Thread.currentThread(), null);
            } finally {
                CrashReporter.instance.defaultHandler = kept;
            }
            // Only the earlier handler saw the null throwable. The server still holds just one
            // request, the one from the boom crash.
            assertEquals(1, previous.size());
            assertEquals(1, server.requests.size());
        } finally {
            server.stop();
        }
    }
}
