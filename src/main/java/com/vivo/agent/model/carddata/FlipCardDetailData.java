package com.vivo.agent.model.carddata;

/**
 * The detail page data of a flip card. Its exposure is reported once: needReport is cleared when
 * the detail view has reported it.
 */
public class FlipCardDetailData {
    private boolean needReport = true;

    public boolean needReport() {
        return needReport;
    }

    public void setNeedReport(boolean needReport) {
        this.needReport = needReport;
    }
}
