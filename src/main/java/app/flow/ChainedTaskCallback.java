package app.flow;

import app.callback.ExceptionListener;

/** The end of a ChainedTask's pipe: reports the task's payload, or the error. */
public final class ChainedTaskCallback implements ExceptionListener {
    public final ChainedTask task;

    public ChainedTaskCallback(ChainedTask task) {
        this.task = task;
    }

    @Override
    public void onException(Exception e) {
        RequestBuilder.reportResult(task.outer, task.self, e, task.payload);
    }
}
