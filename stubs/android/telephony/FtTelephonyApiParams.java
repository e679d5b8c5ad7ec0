// Stand-in for the vendor framework's android.telephony.FtTelephonyApiParams (not served): the
// named values of a call to FtTelephony.commonApi.
package android.telephony;

import java.util.HashMap;
import java.util.Map;

public class FtTelephonyApiParams {
    private final String apiTag;
    private final Map<String, Object> values = new HashMap<>();

    public FtTelephonyApiParams(String apiTag) {
        this.apiTag = apiTag;
    }

    public String getApiTag() {
        return apiTag;
    }

    public void put(String key, int value) {
        values.put(key, value);
    }

    public void put(String key, boolean value) {
        values.put(key, value);
    }

    /** null when the value is absent or not a boolean. */
    public Boolean getAsBoolean(String key) {
        Object v = values.get(key);
        return v instanceof Boolean ? (Boolean) v : null;
    }

    /** null when the value is absent or not an integer. */
    public Integer getAsInteger(String key) {
        Object v = values.get(key);
        return v instanceof Integer ? (Integer) v : null;
    }

    public String getAsString(String key) {
        Object v = values.get(key);
        return v == null ? null : String.valueOf(v);
    }
}
