package com.vivo.aiservice.nlu;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds NLU text plus an optional shared-memory payload. The write order type, info, share memory
 * must match the parcel constructor and readFromParcel.
 */
public class NluInfo implements Parcelable {
    private static final String Tag = "NluInfo";

    /**
     * default type
     */
    public static final int TYPE_DEFAULT = 0;

    /**
     * shared memory type
     */
    public static final int TYPE_SHARE_MEMORY = 1;

    /**
     * Only stored and sent. Nothing here checks it against whether mShareMemory is set.
     */
    private int mType = TYPE_DEFAULT;

    private String mInfo;

    private AShareMemory mShareMemory;


    /**
     * empty NluInfo
     */

    public NluInfo() {
    }


    /**
     * read data from parcel
     *
     * @param in parcel
     */
    protected NluInfo(Parcel in) {
        mType = in.readInt();
        mInfo = in.readString();
        // Null if the sender had no share memory. Reading it copies the payload into heap and
        // closes the region.
        mShareMemory = in.readParcelable(AShareMemory.class.getClassLoader());
    }

    /**
     * The type stays TYPE_DEFAULT even when sharemem is given.
     */
    public NluInfo(String info, AShareMemory sharemem) {
        mInfo = info;
        mShareMemory = sharemem;
    }

    public NluInfo(String info) {
        this(info, null);
    }

    public static final Creator<NluInfo> CREATOR = new Creator<NluInfo>() {
        @Override
        public NluInfo createFromParcel(Parcel in) {
            return new NluInfo(in);
        }

        @Override
        public NluInfo[] newArray(int size) {
            return new NluInfo[size];
        }
    };


    /**
     * @return data type
     * <ul>
     * <li>TYPE_DEFAULT = 0;<li/>
     * <li>TYPE_SHARE_MEMORY = 1;<li/>
     * <ul/>
     */
    public int getType() {
        return mType;
    }

    /**
     * @param type 0/1
     */
    public void setType(int type) {
        mType = type;
    }

    /**
     * @return the info string
     */
    public String getInfo() {
        return mInfo;
    }

    /**
     * @param info the info string
     */
    public void setInfo(String info) {
        this.mInfo = info;
    }

    /**
     * @return AShareMemory instance waiting to be shared
     */
    public AShareMemory getShareMemory() {
        return mShareMemory;
    }

    /**
     * @param  shareMemory waiting to be shared
     */
    public void setShareMemory(AShareMemory shareMemory) {
        this.mShareMemory = shareMemory;
    }

    /***
     * @return byte[] data in AShareMemory or null
     */
    public byte[] getShareData() {
        // Null both when there is no share memory and when it carries no data.
        if (mShareMemory != null) {
            return mShareMemory.getData();
        }
        return null;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mType);
        dest.writeString(mInfo);
        // Each write creates a fresh shared region or memory file from the payload.
        dest.writeParcelable(mShareMemory, flags);
    }

    public void readFromParcel(Parcel in) {
        mType = in.readInt();
        mInfo = in.readString();
        mShareMemory = in.readParcelable(AShareMemory.class.getClassLoader());
    }
}
