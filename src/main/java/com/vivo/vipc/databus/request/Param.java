/*
 * Carries request headers and a byte payload between processes as a Parcelable, and reuses
 * instances through a small static free list. obtain pops a pooled instance or allocates a new
 * one. recycle clears the fields and pushes the instance back while the pool holds fewer than
 * four. The parcel layout is the header count, then key/value string pairs, then the byte array;
 * the Parcel constructor reads them back in the same order.
 */
package com.vivo.vipc.databus.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.vivo.vipc.databus.util.DataBusUtils;
import com.vivo.vipc.databus.util.Serializer;

import java.util.HashMap;
import java.util.Map;

public class Param implements Parcelable {
    // 请求发起的App的版本号
    public static final String KEY_VERSION = "version";
    // 请求发起的App的pkgName
    public static final String KEY_FROM_PKG = "from_pkg";

    /**
     * Non-null when set by obtain, which checks it, or when read from a parcel; recycle sets it to
     * null.
     */
    private Map<String, String> headers;
    private byte[] data;

    /**
     * Head of a singly linked free list chained through next; it and sPoolSize are only touched
     * under sPoolLock.
     */
    private static Param sPool;
    private static int sPoolSize;
    private static final int MAX_POOL_SIZE = 4;
    private transient Param next;
    private static final Object sPoolLock = new Object();

    protected Param(Parcel in) {
        int size = in.readInt();
        // The written count doubles as the initial map capacity.
        headers = new HashMap<>(size);
        for (int i = 0; i < size; i ++) {
            String key = in.readString();
            String value = in.readString();
            headers.put(key, value);
        }

        // Yields null when writeToParcel wrote a null array, so data may be null after
        // unparcelling.
        data = in.createByteArray();
    }

    public static final Creator<Param> CREATOR = new Creator<Param>() {
        @Override
        public Param createFromParcel(Parcel in) {
            return new Param(in);
        }

        @Override
        public Param[] newArray(int size) {
            return new Param[size];
        }
    };

    private Param(Map<String, String> headers, byte[] data) {
        this.headers = headers;
        this.data = data;
    }

    /**
     * Pops the pool head when one exists, e.g. pool size 2 becomes 1, and overwrites both fields;
     * otherwise allocates. data may be null.
     */
    static Param obtain(Map<String, String> headers, byte[] data) {
        DataBusUtils.checkNotNull(headers, "headers can not be null");

        synchronized (sPoolLock) {
            if (sPool != null) {
                Param m = sPool;
                sPool = m.next;
                m.next = null;
                sPoolSize--;

                m.headers = headers;
                m.data = data;

                return m;
            }
        }

        return new Param(headers, data);
    }

    /**
     * 获取字节数据
     */
    public byte[] getData() {
        return data;
    }

    /**
     * 获取报文头
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * 获取Parcelable对象数据
     */
    public Parcelable getParcelData(Class clazz) {
        DataBusUtils.checkNotNull(clazz, "Class can not be null");
        return Serializer.fromBytes(clazz, data);
    }

    /**
     * 将字节流对象作为String返回
     */
    public String getStringData() {
        if (data == null) {
            return null;
        }

        // Decodes with the platform default charset.
        return new String(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(headers.size());
        for (Map.Entry<String, String> header : headers.entrySet()) {
            dest.writeString(header.getKey());
            dest.writeString(header.getValue());
        }
        dest.writeByteArray(data);
    }

    /**
     * Fields are cleared before the lock is taken; the caller must not use this instance
     * afterwards, because obtain may hand it out again.
     */
    void recycle() {
        headers = null;
        data = null;

        synchronized (sPoolLock) {
            // Sizes 0 to 3 accept the instance; at 4 it is simply left for garbage collection.
            if (sPoolSize < MAX_POOL_SIZE) {
                next = sPool;
                sPool = this;
                sPoolSize++;
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");

        sb.append("next=").append(next).append(", ")
                .append("headers=").append(headers).append(", ")
                .append("data=").append(data)
                .append("}");

        return  sb.toString();
    }
}
