package params;

/**
 * Arguments of Fs.open: the fs path in "s".
 */
public final class OpenParams {
    public String s;
}
