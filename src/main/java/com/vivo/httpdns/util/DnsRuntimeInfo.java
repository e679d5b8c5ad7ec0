package com.vivo.httpdns.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the SDK keeps between lookups: which of the config's DNS servers answered last.
 */
public class DnsRuntimeInfo {
    private final SharedPreferences sp;

    public DnsRuntimeInfo(Context context) {
        sp = context.getSharedPreferences("http-dns-runtime", Context.MODE_PRIVATE);
    }

    public int getServerIndex() {
        return sp.getInt("server_index", 0);
    }

    public void setServerIndex(int index) {
        sp.edit().putInt("server_index", index).apply();
    }
}
