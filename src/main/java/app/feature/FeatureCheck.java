package app.feature;

/**
 * A named feature that this device may or may not support.
 */
public interface FeatureCheck {
    String featureName();

    boolean isSupported();
}
