package com.vivo.aiservice.mlupdate;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An update request sent to the model update service: the request fields as one JSON string
 * (id, action, algorithmName, algorithmResName).
 */
public class MLUpdateRequest implements Parcelable {
    private final String data;

    public MLUpdateRequest(String data) {
        this.data = data;
    }

    protected MLUpdateRequest(Parcel in) {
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

    public static final Creator<MLUpdateRequest> CREATOR = new Creator<MLUpdateRequest>() {
        @Override
        public MLUpdateRequest createFromParcel(Parcel in) {
            return new MLUpdateRequest(in);
        }

        @Override
        public MLUpdateRequest[] newArray(int size) {
            return new MLUpdateRequest[size];
        }
    };
}
