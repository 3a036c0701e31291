package futures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ChainTest {
    final List<Object> seen = new ArrayList<>();

    void record(CallHandle h, String tag) {
        h.enqueue((e, r) -> seen.add(tag + ":" + (e != null ? e.getMessage() : r)));
    }

    @Test
    public void thenChainsTheNextTaskAndSkipsItOnError() {
        CallHandle<Object> start = new CallHandle<>();
        CallHandle<Object> later = new CallHandle<>();
        record(start.then(v -> later), "then");
        start.complete(null, 1, null);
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

    @Test
    public void successCompletesItsTaskFirst() {
        CallHandle<Object> inner = new CallHandle<>();
        record(inner, "inner");
        record(new CallHandle<Object>("v").success(new ChainTask(inner)), "outer");
        CallHandle<Object> failed = new CallHandle<>();
        failed.complete(new Exception("boom"), null, null);
        CallHandle<Object> untouched = new CallHandle<>();
        record(failed.success(new ChainTask(untouched)), "failed");
        assertEquals(List.of("inner:v", "outer:v", "failed:boom"), seen);
        assertTrue(untouched.cancel());
    }

    @Test
    public void failHandsErrorsToTheListener() {
        Exception boom = new Exception("boom");
        CallHandle<Object> failed = new CallHandle<>();
        failed.complete(boom, null, null);
        record(failed.fail(e -> seen.add(e)), "recovered");
        record(failed.fail(e -> {
            throw new Exception("listener");
        }), "rethrown");
        record(new CallHandle<Object>("ok").fail(e -> seen.add("not called")), "passed");
        assertSame(boom, seen.get(0));
        assertEquals(List.of("recovered:null", "rethrown:listener", "passed:ok"), seen.subList(1, 4));
    }
}
