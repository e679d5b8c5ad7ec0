// Stand-in for the vendor framework's android.util.FtFeature (not served): device feature flags.
// This stand-in reports no vendor feature.
package android.util;

public class FtFeature {
    public static boolean isFeatureSupport(int feature) {
        return false;
    }

    public static boolean isFeatureSupport(String feature) {
        return false;
    }
}
