package futures;

/** Converts a result in a chain. */
public interface Transformer {
    Object transform(Object value) throws Exception;
}
