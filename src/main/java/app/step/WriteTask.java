/*
 * Writes data to the sink once; when nothing is left, it clears the sink's write callback and then
 * reports success to done, if set.
 */
package app.step;

import app.callback.ExceptionListener;

/** Writes all of data to a sink, then reports null to done. */
public final class WriteTask {
    public final OutputSink sink;
    public final StepController data;
    public final ExceptionListener done;

    public WriteTask(OutputSink sink, StepController data, ExceptionListener done) {
        this.sink = sink;
        this.data = data;
        this.done = done;
    }

    public void write() {
        sink.write(data);
        // If bytes remain, the callback stays set and done is not told yet.
        if (data.getRemaining() == 0) {
            sink.setWriteCallback(null);
            if (done != null) {
                done.onException(null);
            }
        }
    }
}
