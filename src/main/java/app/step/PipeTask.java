/*
 * Moves each chunk pushed by a source into pending, writes it to the sink, and pauses the source
 * if bytes remain. report passes only the first outcome to done, however many paths report.
 */
package app.step;

import app.callback.ExceptionListener;
import app.callback.Step;

/** Pipes every chunk of a source into a sink; the first outcome reported goes to done. */
public final class PipeTask implements Step {
    public final StepContext source;
    public final OutputSink sink;
    public final ExceptionListener done;
    public final StepController pending = new StepController();
    public boolean reported;

    public PipeTask(StepContext source, OutputSink sink, ExceptionListener done) {
        this.source = source;
        this.sink = sink;
        this.done = done;
    }

    @Override
    public void execute(StepContext stepContext, StepController data) {
        data.get(pending);
        sink.write(pending);
        // The source is paused only when the write left bytes in pending.
        if (pending.getRemaining() > 0) {
            stepContext.pause();
        }
    }

    public void report(Exception e) {
        // The flag is set under the lock so only one caller gets through, while done is called
        // outside the lock.
        synchronized (this) {
            if (reported) {
                return;
            }
            reported = true;
        }
        done.onException(e);
    }
}
