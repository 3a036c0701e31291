/*
 * Holds the charset constants, with UTF-8 as the default.
 */
package app.archive;

import java.nio.charset.Charset;

public final class Encodings {

    public static final Charset UTF_8 = Charset.forName("UTF-8");
    public static final Charset DEFAULT = UTF_8;

}
