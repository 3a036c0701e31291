/*
 * Checks how a task callback ends a task. The first onException call ends it, and null counts as
 * success. Later calls on the same callback change nothing. An exception reaches the task's
 * listener only while the task is attached.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import app.task.RecordTask;

public class TaskCallbackImplTest {
    final List<Object> seen = new ArrayList<>();

    RecordTask task(boolean attached) {
        RecordTask t = new RecordTask() {
            @Override
            public void onSuccess() {
                seen.add("success");
            }

            @Override
            public boolean isAttached() {
                return attached;
            }
        };
        t.running = true;
        // Successes and errors land in one list, so its order shows which ends were reported.
        t.exceptionListener = seen::add;
        return t;
    }

    @Test
    public void reportsOnlyTheFirstEndAndErrorsOnlyWhileAttached() {
        Exception boom = new Exception();
        RecordTask ok = task(true);
        TaskCallbackImpl first = new TaskCallbackImpl(ok);
        first.onException(null);
        first.onException(boom);
        assertFalse(ok.running);
        new TaskCallbackImpl(task(true)).onException(boom);
        new TaskCallbackImpl(task(false)).onException(boom);
        assertEquals(List.of("success", boom), seen);
    }
}
