package app.feature;

import android.os.Build;

import java.util.HashSet;
import java.util.Set;

/**
 * A WebView feature that Android versions from minSdk on support. Each one created is registered.
 */
public class Feature implements FeatureCheck {
    /**
     * Every feature created so far; Features creates the app's when it is first used.
     */
    public static final Set<FeatureCheck> registered = new HashSet<>();

    public final String name;
    public final int minSdk;

    public Feature(String name, int minSdk) {
        this.name = name;
        this.minSdk = minSdk;
        registered.add(this);
    }

    @Override
    public String featureName() {
        return name;
    }

    @Override
    public boolean isSupported() {
        return Build.VERSION.SDK_INT >= minSdk;
    }
}
