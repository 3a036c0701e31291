/*
 * Maps keys to weak references that report to one shared queue. cleanup removes a collected
 * reference's entry only if the map still holds that same reference for its key, so a newer entry
 * under the same key survives.
 */
package cache;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Tracks values weakly by key; once a value is collected, cleanup drops its entry. */
public final class ReferenceCleaner {
    public final ReferenceQueue<Object> queue = new ReferenceQueue<>();
    public final Map<Object, TrackedReference> references = new ConcurrentHashMap<>();

    public void cleanup(TrackedReference reference) {
        references.remove(reference.key, reference);
    }

    public static final class TrackedReference extends WeakReference<Object> {
        public final Object key;

        public TrackedReference(Object key, Object value, ReferenceQueue<Object> queue) {
            super(value, queue);
            this.key = key;
        }
    }
}
