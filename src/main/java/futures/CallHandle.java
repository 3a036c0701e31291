package futures;

import java.util.concurrent.CancellationException;

import com.lt.app.CallbackDispatcher;

import app.webview.CallbackAdapter;
import app.webview.InputCallbackAdapter;

/**
 * A one-shot future: the first complete (or cancel) wins, and its outcome goes to the one chain
 * listener set on it, at once when the handle is already done.
 */
public class CallHandle<T> {
    private Exception error;
    private T result;
    private boolean done;
    private TaskChainListener listener;

    /** Receives the outcome together with the chain it runs in. */
    public interface TaskChainListener {
        void onTaskDone(Exception e, Object result, TaskChainResult chainResult);
    }

    /**
     * Runs chained completions one after the other instead of nesting them, so a long chain does
     * not grow the stack.
     */
    public static final class TaskChainResult {
        TaskChainListener next;
        Exception error;
        Object result;

        final void loop() {
            while (next != null) {
                TaskChainListener l = next;
                Exception e = error;
                Object r = result;
                next = null;
                error = null;
                result = null;
                l.onTaskDone(e, r, this);
            }
        }
    }

    public CallHandle() {
    }

    /** Already completed with value. */
    public CallHandle(T value) {
        complete(null, value, null);
    }

    /** Completes once; false when the handle was already completed or cancelled. */
    public boolean complete(Exception e, T value, TaskChainResult chainResult) {
        TaskChainListener l;
        synchronized (this) {
            if (done) {
                return false;
            }
            done = true;
            error = e;
            result = value;
            l = listener;
            listener = null;
        }
        deliver(l, chainResult);
        return true;
    }

    /** Completes with CancellationException and stops the work behind the handle. */
    public boolean cancel() {
        synchronized (this) {
            if (done) {
                return false;
            }
        }
        onCancel();
        return complete(new CancellationException(), null, null);
    }

    /** Stops the work behind the handle; nothing to stop here. */
    protected void onCancel() {
    }

    public final void setChainListener(TaskChainResult chainResult, TaskChainListener l) {
        synchronized (this) {
            listener = l;
            if (!done) {
                return;
            }
            listener = null;
        }
        deliver(l, chainResult);
    }

    private void deliver(TaskChainListener l, TaskChainResult chainResult) {
        if (l == null) {
            return;
        }
        boolean loop = chainResult == null;
        if (loop) {
            chainResult = new TaskChainResult();
        }
        chainResult.next = l;
        chainResult.error = error;
        chainResult.result = result;
        if (loop) {
            chainResult.loop();
        }
    }

    /** The listener gets the outcome; at once (on this thread) when the handle is done. */
    public final void enqueue(ResultListener<T> l) {
        setChainListener(null, new CallbackAdapter(19, l));
    }

    /** Completes this handle with the outcome of other. */
    public final void chainTo(CallHandle<T> other, TaskChainResult chainResult) {
        other.setChainListener(chainResult, new CallbackDispatcher(this, 3, new CallHandle<T>()));
    }

    /** The handle of the task factory makes from this result; an error skips the factory. */
    public final CallHandle then(TaskFactory factory) {
        CallHandle ret = new CallHandle();
        setChainListener(null, new CallbackDispatcher(ret, 2, factory));
        return ret;
    }

    /** The result converted by transformer. */
    public final CallHandle thenConvert(Transformer transformer) {
        return then(new InputCallbackAdapter(8, transformer));
    }
}
