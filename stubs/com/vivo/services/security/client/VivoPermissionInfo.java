// Stand-in for the vendor permission service's record (com.vivo.services.security.client, not
// served): an app's runtime permission results by permission id (1 granted, 3 denied, 0 unset).
package com.vivo.services.security.client;

import java.util.HashMap;
import java.util.Map;

public class VivoPermissionInfo {
    private final Map<Integer, Integer> results = new HashMap<>();

    public int getPermissionResult(int permId) {
        Integer result = results.get(permId);
        return result == null ? 0 : result;
    }

    void setPermissionResult(int permId, int result) {
        results.put(permId, result);
    }
}
