package com.vivo.aiservice.speech.asr;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One request to the AI service's local recognizer: its id, the calling app, the request type,
 * a text (lexicon) and extras, and optionally a slice of audio bytes.
 */
public class LocalAsrRequest implements Parcelable {
    private int reqId;
    private String userPkg;
    private String userVer;
    private int userVerCode;
    private String type;
    private String data;
    private String extras;
    private byte[] byteArray;
    private int byteOffset;
    private int byteLength;

    public LocalAsrRequest() {
    }

    protected LocalAsrRequest(Parcel in) {
        reqId = in.readInt();
        userPkg = in.readString();
        userVer = in.readString();
        userVerCode = in.readInt();
        type = in.readString();
        data = in.readString();
        extras = in.readString();
        byteArray = in.createByteArray();
        byteOffset = in.readInt();
        byteLength = in.readInt();
    }

    public void setReqId(int reqId) {
        this.reqId = reqId;
    }

    public void setUserPkg(String userPkg) {
        this.userPkg = userPkg;
    }

    public void setUserVer(String userVer) {
        this.userVer = userVer;
    }

    public void setUserVerCode(int userVerCode) {
        this.userVerCode = userVerCode;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public void setByteArray(byte[] byteArray) {
        this.byteArray = byteArray;
    }

    public void setByteOffset(int byteOffset) {
        this.byteOffset = byteOffset;
    }

    public void setByteLength(int byteLength) {
        this.byteLength = byteLength;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(reqId);
        dest.writeString(userPkg);
        dest.writeString(userVer);
        dest.writeInt(userVerCode);
        dest.writeString(type);
        dest.writeString(data);
        dest.writeString(extras);
        dest.writeByteArray(byteArray);
        dest.writeInt(byteOffset);
        dest.writeInt(byteLength);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LocalAsrRequest> CREATOR = new Creator<LocalAsrRequest>() {
        @Override
        public LocalAsrRequest createFromParcel(Parcel in) {
            return new LocalAsrRequest(in);
        }

        @Override
        public LocalAsrRequest[] newArray(int size) {
            return new LocalAsrRequest[size];
        }
    };
}
