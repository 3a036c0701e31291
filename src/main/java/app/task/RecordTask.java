package app.task;

import app.callback.ExceptionListener;

/**
 * A job whose end is reported once through a TaskCallbackImpl: success calls onSuccess, an error
 * goes to exceptionListener while the job is attached.
 */
public abstract class RecordTask {
    /** True from start until the end is reported. */
    public boolean running;
    public ExceptionListener exceptionListener;

    public abstract void onSuccess();

    /** Whether the job's owner still takes its results. */
    public abstract boolean isAttached();
}
