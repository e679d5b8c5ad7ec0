// Stand-in for the vendor framework's android.os.FtBuild (not served): the vendor build's product
// name and version, taken here from android.os.Build.
package android.os;

public class FtBuild {
    public static String getProductName() {
        return Build.MODEL;
    }

    public static String getProductVersion() {
        return Build.VERSION.RELEASE;
    }

    public static boolean isMTKPlatform() {
        return false;
    }
}
