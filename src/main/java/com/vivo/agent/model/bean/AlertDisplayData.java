package com.vivo.agent.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An alert the playground shows: its text, the positive (retry) and negative (exit) button texts,
 * and the ASR text a retry resends.
 */
public class AlertDisplayData implements Parcelable {
    private String text;
    private String positiveBtn;
    private String negativeBtn;
    private String asr;

    public AlertDisplayData(String text, String positiveBtn, String negativeBtn) {
        this.text = text;
        this.positiveBtn = positiveBtn;
        this.negativeBtn = negativeBtn;
    }

    protected AlertDisplayData(Parcel in) {
        text = in.readString();
        positiveBtn = in.readString();
        negativeBtn = in.readString();
        asr = in.readString();
    }

    public static final Creator<AlertDisplayData> CREATOR = new Creator<AlertDisplayData>() {
        @Override
        public AlertDisplayData createFromParcel(Parcel in) {
            return new AlertDisplayData(in);
        }

        @Override
        public AlertDisplayData[] newArray(int size) {
            return new AlertDisplayData[size];
        }
    };

    public String getText() {
        return text;
    }

    public String getPositiveBtn() {
        return positiveBtn;
    }

    public String getNegativeBtn() {
        return negativeBtn;
    }

    public String getAsr() {
        return asr;
    }

    public void setAsr(String asr) {
        this.asr = asr;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeString(positiveBtn);
        dest.writeString(negativeBtn);
        dest.writeString(asr);
    }
}
