// Stand-in for the vendor framework's BrightMapping (not served): maps the brightness slider to the
// panel's setting values. This stand-in asks for no mapping, so callers use their fixed bounds; the
// float setting of Android R and later (0..1) maps linearly onto the progress range.
package com.vivo.common.brightmapping;

import android.content.Context;

public class BrightMapping {
    public BrightMapping(Context context) {
    }

    public boolean isNeedBrightMapping() {
        return false;
    }

    public int getBrightProgressMax() {
        return 255;
    }

    public int getBrightProgressMin() {
        return 0;
    }

    public int progressMappingToSetting(int progress) {
        return progress;
    }

    public int settingMappingToProgress(int setting) {
        return setting;
    }

    public int settingFloatMappingToProgress(float setting) {
        int min = getBrightProgressMin();
        return min + Math.round(Math.max(0f, Math.min(1f, setting)) * (getBrightProgressMax() - min));
    }

    public float progressMappingToSettingFloat(int progress) {
        int min = getBrightProgressMin();
        return Math.max(0f, Math.min(1f, (progress - min) / (float) (getBrightProgressMax() - min)));
    }
}
