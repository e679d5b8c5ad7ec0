package com.vivo.speechsdk.common.thread;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Counters of the websocket connection pool, sent to the SDK tools.
 */
public class WebSocketPoolInfo implements Parcelable {

    public int total;
    public int idle;
    public int communication;
    public long longestIdle;
    public int unhealthy;
    public int maxConn;
    public long keepTime;

    public WebSocketPoolInfo() {
    }

    public void setInfo(int total, int idle, int communication, long longestIdle, int unhealthy,
                        int maxConn, long keepTime) {
        this.total = total;
        this.idle = idle;
        this.communication = communication;
        this.longestIdle = longestIdle;
        this.unhealthy = unhealthy;
        this.maxConn = maxConn;
        this.keepTime = keepTime;
    }

    protected WebSocketPoolInfo(Parcel in) {
        setInfo(in.readInt(), in.readInt(), in.readInt(), in.readLong(), in.readInt(), in.readInt(),
                in.readLong());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(total);
        dest.writeInt(idle);
        dest.writeInt(communication);
        dest.writeLong(longestIdle);
        dest.writeInt(unhealthy);
        dest.writeInt(maxConn);
        dest.writeLong(keepTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WebSocketPoolInfo> CREATOR = new Creator<WebSocketPoolInfo>() {
        @Override
        public WebSocketPoolInfo createFromParcel(Parcel in) {
            return new WebSocketPoolInfo(in);
        }

        @Override
        public WebSocketPoolInfo[] newArray(int size) {
            return new WebSocketPoolInfo[size];
        }
    };
}
