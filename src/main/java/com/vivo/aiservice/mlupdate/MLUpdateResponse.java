package com.vivo.aiservice.mlupdate;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The model update service's answer: the reply fields as one JSON string
 * (id, status, algorithm and resource names and versions, sizes, code, msg).
 */
public class MLUpdateResponse implements Parcelable {
    private final String data;

    public MLUpdateResponse(String data) {
        this.data = data;
    }

    protected MLUpdateResponse(Parcel in) {
        data = in.readString();
    }

    public String getData() {
        return data;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MLUpdateResponse> CREATOR = new Creator<MLUpdateResponse>() {
        @Override
        public MLUpdateResponse createFromParcel(Parcel in) {
            return new MLUpdateResponse(in);
        }

        @Override
        public MLUpdateResponse[] newArray(int size) {
            return new MLUpdateResponse[size];
        }
    };
}
