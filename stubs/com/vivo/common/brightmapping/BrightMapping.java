// Stand-in for the vendor framework's BrightMapping (not served): maps the brightness slider to the
// panel's setting values. This stand-in asks for no mapping, so callers use their fixed bounds.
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
}
