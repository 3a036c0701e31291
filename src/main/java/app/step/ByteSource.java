/*
 * Gathers one source's bytes into a result: open registers this object as both the context's data
 * step and its end listener. It returns handle, or handle.thenConvert(convert) when convert is
 * set. Each pushed chunk is moved into data, and the end report completes the handle with the
 * error, and with data only on a clean end.
 */
package app.step;

import app.callback.ExceptionListener;
import app.callback.Step;

import futures.CallHandle;
import futures.Transformer;

/**
 * Collects every byte of one source into a StepController; the result is that, or what convert
 * makes of it.
 */
public final class ByteSource implements DataSource, Step, ExceptionListener {
    public final Transformer convert;
    public final StepController data = new StepController();
    public final CallHandle<StepController> handle = new CallHandle<>();

    public ByteSource(Transformer convert) {
        this.convert = convert;
    }

    @Override
    public CallHandle open(StepContext stepContext) {
        stepContext.setDataCallback(this);
        stepContext.setEndCallback(this);
        return convert == null ? handle : handle.thenConvert(convert);
    }

    @Override
    public void execute(StepContext stepContext, StepController chunk) {
        // get moves the chunk's buffers into data and empties the chunk, so the source sees
        // nothing left over.
        chunk.get(data);
    }

    @Override
    public void onException(Exception e) {
        // A null e means a clean end, so data is passed on only then; an error leaves the value
        // null.
        handle.complete(e, e == null ? data : null, null);
    }
}
