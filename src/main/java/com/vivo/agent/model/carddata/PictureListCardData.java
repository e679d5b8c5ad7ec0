package com.vivo.agent.model.carddata;

import java.util.List;

/**
 * A grid of pictures from a quick-app service, shown a page at a time; showPos is the page shown.
 */
public class PictureListCardData extends BaseCardData {
    public static final int CARD_TYPE = 55;

    private List<IconData> dataList;
    private int showPos;
    private String logoUrl;
    private String logoText;
    private String jumpUrl;
    private String hapUrl;
    private String apkUrl;
    private String serviceId;
    private String serviceType;
    private String serviceVersion;
    private String category;
    private String hybridCardType;

    public PictureListCardData(List<IconData> dataList, String logoUrl, String logoText, String jumpUrl) {
        super(CARD_TYPE);
        this.dataList = dataList;
        this.logoUrl = logoUrl;
        this.logoText = logoText;
        this.jumpUrl = jumpUrl;
    }

    public List<IconData> getDataList() {
        return dataList;
    }

    public int getShowPos() {
        return showPos;
    }

    public void setShowPos(int showPos) {
        this.showPos = showPos;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getLogoText() {
        return logoText;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public String getHapUrl() {
        return hapUrl;
    }

    public void setHapUrl(String hapUrl) {
        this.hapUrl = hapUrl;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getServiceVersion() {
        return serviceVersion;
    }

    public void setService(String serviceId, String serviceType, String serviceVersion) {
        this.serviceId = serviceId;
        this.serviceType = serviceType;
        this.serviceVersion = serviceVersion;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getHybridCardType() {
        return hybridCardType;
    }

    public void setHybridCardType(String hybridCardType) {
        this.hybridCardType = hybridCardType;
    }

    public static class IconData {
        private String name;
        private String picture;
        private String h5_url;

        public IconData(String name, String picture, String h5Url) {
            this.name = name;
            this.picture = picture;
            this.h5_url = h5Url;
        }

        public String getName() {
            return name;
        }

        public String getPicture() {
            return picture;
        }

        public String getH5_url() {
            return h5_url;
        }
    }
}
