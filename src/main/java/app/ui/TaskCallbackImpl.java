package app.ui;

import android.media.MediaPlayer;

import app.callback.ExceptionListener;

import app.task.RecordTask;

/**
 * Settles a RecordTask exactly once. The first call wins and later calls are ignored.
 */
public final class TaskCallbackImpl implements ExceptionListener {

    public final Object target;
    public boolean done = false;

    /**
     * The task given here is the one cast and settled in onException.
     */
    public TaskCallbackImpl(final RecordTask target) {
        this.target = target;
    }

    public TaskCallbackImpl() {
        this.target = new MediaPlayer();
    }

    @Override
    public void onException(Exception e) {
        if (done) {
            return;
        }
        done = true;
        final RecordTask task = (RecordTask) target;
        // Marks the task as no longer running before dispatching, so the success or error handlers
        // see the final state.
        task.running = false;
        // A null exception means success. A non-null one is passed on only while the task is
        // attached and has a listener, and is dropped otherwise.
        if (e == null) {
            task.onSuccess();
        } else {
            if (task.isAttached()) {
                final ExceptionListener cb = task.exceptionListener;
                if (cb != null) {
                    cb.onException(e);
                }
            }
        }
    }
}
