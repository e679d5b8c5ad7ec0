// Stand-in for the vendor framework's android.telephony.FtTelephony (not served): the vendor
// telephony extension. Here a slot's subscription id is the slot itself, the data SIM is kept in
// memory, and the generic API answers with empty parameters (no vice SIM).
package android.telephony;

public class FtTelephony {
    private int dataSub = -1;

    public FtTelephonyApiParams commonApi(FtTelephonyApiParams params) {
        return new FtTelephonyApiParams(params == null ? "" : params.getApiTag());
    }

    public int getSubIdBySlot(int slot) {
        return slot;
    }

    public void setDataSub(int subId) {
        dataSub = subId;
    }

    public int getDataSub() {
        return dataSub;
    }
}
