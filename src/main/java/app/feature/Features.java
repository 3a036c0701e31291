package app.feature;

/**
 * The WebView features the app checks (MediaUtils.isFeatureEnabled(name)).
 */
public final class Features {
    /** What every WebView the app runs on has (Android 5, API 21). */
    public static final Feature BASE = new Feature("BASE", 21);
    /** WebSettings.setForceDark (Android 10). */
    public static final Feature FORCE_DARK = new Feature("FORCE_DARK", 29);
    /** WebSettings.setAlgorithmicDarkeningAllowed (Android 13). */
    public static final Feature ALGORITHMIC_DARKENING = new Feature("ALGORITHMIC_DARKENING", 33);
}
