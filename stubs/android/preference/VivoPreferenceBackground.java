// Stand-in for the vendor framework interface android.preference.VivoPreferenceBackground (not in android-all); called members only.
package android.preference;

public interface VivoPreferenceBackground {
    int getBackgroundRes();
}
