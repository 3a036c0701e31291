package app.step;

import java.io.IOException;
import java.io.OutputStream;

import app.callback.ExceptionListener;

/**
 * Writes the bytes it is given to a stream. Writes complete at once, so the write callback is
 * only kept. end flushes (and closes, if asked) once and reports the close to closedCallback;
 * an I/O error is reported there too.
 */
public final class OutputSink {
    public final OutputStream out;
    public final boolean close;
    public ExceptionListener closedCallback;
    public WriteTask writeCallback;
    public boolean ended;

    public OutputSink(OutputStream out, boolean close) {
        this.out = out;
        this.close = close;
    }

    public void write(StepController data) {
        try {
            out.write(data.getAllBytes());
        } catch (IOException e) {
            report(e);
        }
    }

    public void setWriteCallback(WriteTask task) {
        this.writeCallback = task;
    }

    public void end() {
        synchronized (this) {
            if (ended) {
                return;
            }
            ended = true;
        }
        try {
            out.flush();
            if (close) {
                out.close();
            }
            report(null);
        } catch (IOException e) {
            report(e);
        }
    }

    private void report(Exception e) {
        if (closedCallback != null) {
            closedCallback.onException(e);
        }
    }
}
