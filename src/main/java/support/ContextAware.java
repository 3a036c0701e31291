package support;

/** Marks a holder whose public context field is the context to act in. */
public interface ContextAware {
}
