package x5;

/** Whether the X5 environment was set up in this process. */
public final class X5Init {
    public static boolean initialized;
}
