package com.vivo.agent.model.bean;

import android.text.TextUtils;

/**
 * A dotted version name such as "10.20.18", compared part by part as numbers; a missing part
 * counts as 0 and a part that is not a number as 0.
 */
public class VersionName {
    private final String[] parts;

    public VersionName(String versionName) {
        parts = TextUtils.isEmpty(versionName) ? new String[0] : versionName.trim().split("\\.");
    }

    /** 1 when this version is newer than other, 0 when equal, -1 when older. */
    public int compareVersion(VersionName other) {
        int count = Math.max(parts.length, other.parts.length);
        for (int i = 0; i < count; i++) {
            int a = part(parts, i);
            int b = part(other.parts, i);
            if (a != b) {
                return a > b ? 1 : -1;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int index) {
        if (index >= parts.length) {
            return 0;
        }
        try {
            return Integer.parseInt(parts[index].replaceAll("\\D.*$", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
