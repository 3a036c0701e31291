package app.encode;

import java.util.HashMap;

/**
 * Named options for one encode; an encoder reads the ones it knows.
 */
public class EncodeOptions extends HashMap<String, Object> {
}
