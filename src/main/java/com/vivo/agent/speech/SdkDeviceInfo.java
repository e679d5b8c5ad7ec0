package com.vivo.agent.speech;

import com.google.gson.annotations.SerializedName;

/**
 * The device identity saved (as JSON in the preference product_info_detail) the first time the
 * speech SDK was set up, so later starts use the same values.
 */
public class SdkDeviceInfo {

    @SerializedName("vaid")
    private String vaid;
    @SerializedName("imei")
    private String imei;
    @SerializedName("property")
    private String property;
    @SerializedName("product_name")
    private String productName;
    @SerializedName("pkg")
    private String pkgName;
    @SerializedName("useNewAppId")
    private boolean useNewAppId;

    public String getVaid() {
        return vaid;
    }

    public String getImei() {
        return imei;
    }

    public String getProperty() {
        return property;
    }

    public String getProductName() {
        return productName;
    }

    public String getPkgName() {
        return pkgName;
    }

    public boolean isUseNewAppId() {
        return useNewAppId;
    }
}
