/*
 * Checks CallHandle chaining. then waits for the handle its factory returns, a throwing factory
 * fails the chain with that exception, and an earlier error skips the factory altogether. The
 * second test links 20000 thenConvert steps and completes the start once, expecting the count at
 * the end without running out of stack.
 */
package futures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ChainTest {
    final List<Object> seen = new ArrayList<>();

    void record(CallHandle h, String tag) {
        // Each outcome is recorded as tag:message for an error, or tag:value otherwise.
        h.enqueue((e, r) -> seen.add(tag + ":" + (e != null ? e.getMessage() : r)));
    }

    @Test
    public void thenChainsTheNextTaskAndSkipsItOnError() {
        CallHandle<Object> start = new CallHandle<>();
        CallHandle<Object> later = new CallHandle<>();
        record(start.then(v -> later), "then");
        start.complete(null, 1, null);
        // Completing start alone is not enough: the chain waits for later.
        assertTrue(seen.isEmpty());
        later.complete(null, "done", null);
        record(new CallHandle<>(2).then(v -> {
            throw new Exception("factory");
        }), "throws");
        CallHandle<Object> failed = new CallHandle<>();
        failed.complete(new Exception("boom"), null, null);
        record(failed.then(v -> {
            seen.add("factory ran");
            return null;
        }), "skipped");
        assertEquals(List.of("then:done", "throws:factory", "skipped:boom"), seen);
    }

    @Test
    public void longChainsDoNotGrowTheStack() {
        CallHandle<Object> start = new CallHandle<>();
        CallHandle h = start;
        for (int i = 0; i < 20000; i++) h = h.thenConvert(v -> (Integer) v + 1);
        record(h, "end");
        start.complete(null, 0, null);
        assertEquals(List.of("end:20000"), seen);
    }
}
