// Stand-in for the vendor framework's android.telephony.FtTelephonyAdapter (not served): gives
// the vendor telephony extension of a device.
package android.telephony;

import android.content.Context;

public class FtTelephonyAdapter {
    private static FtTelephony sTelephony;

    public static synchronized FtTelephony getFtTelephony(Context context) {
        if (sTelephony == null) {
            sTelephony = new FtTelephony();
        }
        return sTelephony;
    }
}
