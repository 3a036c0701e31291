/*
 * Handles an uncaught throwable by writing a text report and posting it as the form field "sys"
 * when a log URL resolves. The report holds app build info, every static Build field, a fixed
 * build-date line and the stack trace. Afterwards it starts ExceptionToastThread, waits 2.5
 * seconds and kills the process.
 */
package app.bridge;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.lt.app.App;
import com.lt.plugin.HttpRequest;
import com.lt.plugin.ResultSender;

import app.webview.CallbackAdapter;

import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;


/**
 * Custom Thread handler for uncaught exceptions.
 * Reports exception details to server, displays a toast to user and ends the process.
 */
public final class CrashReporter implements Thread.UncaughtExceptionHandler {

    /**
     * Shared handler instance; defaultHandler is consulted only when the throwable is null.
     */
    public static final CrashReporter instance = new CrashReporter();
    public Thread.UncaughtExceptionHandler defaultHandler = null;

    @Override
    public final void uncaughtException(Thread thread, Throwable ex) {
        // A null throwable skips the report and the process kill, and goes to defaultHandler if
        // one is set.
        if (ex == null) {
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, ex);
            }
            return;
        }

        Writer stringWriter = new StringWriter();
        try {
            App app = App.instance;
            if (app != null) {
                // The build info is written only when App.instance exists, and a blank line
                // follows it.
                stringWriter.write((app.buildInfo(null)).toString() + "\n\n");
            }

            Field[] fields = Build.class.getFields();
            if (fields.length > 0) {
                try {
                    for (Field field : fields) {
                        // an instance field (a test host adds one) has no value without an object
                        if (!Modifier.isStatic(field.getModifiers())) continue;
                        field.setAccessible(true);
                        // Static fields are read with a null target; an IllegalAccessException
                        // ends the loop but keeps the lines already written.
                        stringWriter.write(field.getName() + ":" + field.get(null) + "\n");
                    }
                } catch (IllegalAccessException accessException) {
                    accessException.printStackTrace();
                }
            }

            stringWriter.write("BuildDate:20767\n");
            stringWriter.write(Log.getStackTraceString(ex));
            stringWriter.flush();

            String logContent = stringWriter.toString();
            String logUrl = ResultSender.fetchString(
                App.instance,
                "6148523063484D364C79396E4C6E6C7062575675633256764C6D4E754C773D3D",
                "gate/log/",
                true
            );

            // An empty or null URL skips the upload; the toast, wait and kill below still run.
            if (!TextUtils.isEmpty(logUrl)) {
                HttpRequest.FormBuilder builder = new HttpRequest.FormBuilder();
                builder.addField("sys", logContent);
                HttpRequest request = HttpRequest.post(logUrl, builder);

                CallbackAdapter callback = new CallbackAdapter(request, 11, null);
                request.enqueue(null, callback);
            }

            stringWriter.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // An exception while building or sending the report is only printed, so these final steps
        // still run.
        new ExceptionToastThread().start();

        try {
            Thread.sleep(2500L);
        } catch (InterruptedException exception) {
            exception.printStackTrace();
        }

        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }
}
