package com.vivo.agent.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a client of AgentService learns about the assistant: its last reported status and when it
 * changed.
 */
public class JoviClientInfo implements Parcelable {
    private int status = -1;
    private long changedTime;

    public JoviClientInfo() {
    }

    protected JoviClientInfo(Parcel in) {
        status = in.readInt();
        changedTime = in.readLong();
    }

    public void statusChanged(int status) {
        this.status = status;
        this.changedTime = System.currentTimeMillis();
    }

    public int getStatus() {
        return status;
    }

    public long getChangedTime() {
        return changedTime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeLong(changedTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<JoviClientInfo> CREATOR = new Creator<JoviClientInfo>() {
        @Override
        public JoviClientInfo createFromParcel(Parcel in) {
            return new JoviClientInfo(in);
        }

        @Override
        public JoviClientInfo[] newArray(int size) {
            return new JoviClientInfo[size];
        }
    };

    @Override
    public String toString() {
        return "JoviClientInfo{status=" + status + ", changedTime=" + changedTime + "}";
    }
}
