package com.vivo.agent.push.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * What a tapped local push does: open an H5 page or a deeplink, start a guide (a query to show
 * and optionally speak, with recommendations), or run a command. Travels in the click intent's
 * extras.
 */
public class LocalPushInteractInfo implements Parcelable {
    private String h5Url;
    private String deeplink;
    private String guideQuery;
    private int broadcastGuideQuery;
    private ArrayList<String> recommendContent;
    private String executeQuery;

    public LocalPushInteractInfo() {
    }

    protected LocalPushInteractInfo(Parcel in) {
        h5Url = in.readString();
        deeplink = in.readString();
        guideQuery = in.readString();
        broadcastGuideQuery = in.readInt();
        recommendContent = in.createStringArrayList();
        executeQuery = in.readString();
    }

    public static final Creator<LocalPushInteractInfo> CREATOR = new Creator<LocalPushInteractInfo>() {
        @Override
        public LocalPushInteractInfo createFromParcel(Parcel in) {
            return new LocalPushInteractInfo(in);
        }

        @Override
        public LocalPushInteractInfo[] newArray(int size) {
            return new LocalPushInteractInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(h5Url);
        dest.writeString(deeplink);
        dest.writeString(guideQuery);
        dest.writeInt(broadcastGuideQuery);
        dest.writeStringList(recommendContent);
        dest.writeString(executeQuery);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getH5Url() {
        return h5Url;
    }

    public void setH5Url(String h5Url) {
        this.h5Url = h5Url;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public void setDeeplink(String deeplink) {
        this.deeplink = deeplink;
    }

    public String getGuideQuery() {
        return guideQuery;
    }

    public void setGuideQuery(String guideQuery) {
        this.guideQuery = guideQuery;
    }

    /** 0: speak the guide query before listening; otherwise listen at once. */
    public int getBroadcastGuideQuery() {
        return broadcastGuideQuery;
    }

    public void setBroadcastGuideQuery(int broadcastGuideQuery) {
        this.broadcastGuideQuery = broadcastGuideQuery;
    }

    public ArrayList<String> getRecommendContent() {
        return recommendContent;
    }

    public void setRecommendContent(ArrayList<String> recommendContent) {
        this.recommendContent = recommendContent;
    }

    public String getExecuteQuery() {
        return executeQuery;
    }

    public void setExecuteQuery(String executeQuery) {
        this.executeQuery = executeQuery;
    }
}
