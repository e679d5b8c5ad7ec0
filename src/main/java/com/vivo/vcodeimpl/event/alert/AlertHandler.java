package com.vivo.vcodeimpl.event.alert;

import com.vivo.vcodeimpl.event.quality.bean.QualityInfo;

/**
 * Told when a module's traffic passes its threshold, with the module's quality counts.
 */
public interface AlertHandler {
    void onQuality(QualityInfo qualityInfo, String moduleId);
}
