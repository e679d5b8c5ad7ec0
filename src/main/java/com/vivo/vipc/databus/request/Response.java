/*
 * Result of a bus call: an integer code where 0 means success, an optional byte payload and a
 * message. Static factories build success responses from a String or a Parcelable through body
 * types, and error responses with no data. Parcelling writes the code, the bytes and the message
 * in that order; the Parcel constructor reads them back in the same order.
 */
package com.vivo.vipc.databus.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.vivo.vipc.databus.spi.DataProvider;
import com.vivo.vipc.databus.util.DataBusUtils;
import com.vivo.vipc.databus.util.Serializer;
import com.vivo.vipc.internal.support.VipcLog;

public class Response implements Parcelable {
    private static final String TAG = "Response";

    private int code;
    private byte[] data;
    private String message;
    private Response(int code, byte[] data, String message) {
        this.code = code;
        this.data = data;
        this.message = message;
    }

    protected Response(Parcel in) {
        code = in.readInt();
        data = in.createByteArray();
        message = in.readString();
    }

    public static final Creator<Response> CREATOR = new Creator<Response>() {
        @Override
        public Response createFromParcel(Parcel in) {
            return new Response(in);
        }

        @Override
        public Response[] newArray(int size) {
            return new Response[size];
        }
    };

    /**
     * 获取错误Response
     * @param errorCode 错误码
     * @param errorMsg 错误信息
     * @return 封装好的Response对象
     */
    public static Response obtainError(int errorCode, String errorMsg) {
        return new Response(errorCode, null, errorMsg);
    }

    public static Response obtainError(String errorMsg) {
        // Uses code -2 when the caller supplies no code.
        return new Response(-2, null, errorMsg);
    }

    /**
     * A null string still gives a success response (code 0), with null data and an empty message.
     */
    public static Response obtainData(String data) {
        byte[] responseData = null;
        if (data != null) {
            final StringBody headers = StringBody.of(data);
            responseData = headers.getBytes();
        }

        return new Response(0, responseData, "");
    }

    /**
     * As with the String overload, a null object yields code 0 with null data.
     */
    public static Response obtainData(Parcelable parcelData) {
        if (parcelData == null) {
            return new Response(0, null, "");
        }

        byte[] responseData = null;
        final ParcelBody parcelBody = ParcelBody.of(parcelData);
        responseData = parcelBody.getBytes();

        return new Response(0, responseData, "");
    }

    /**
     * 获取Parcelable对象数据
     */
    public Parcelable getParcelData(Class clazz) {
        DataBusUtils.checkNotNull(clazz, "Class can not be null");

        // Returns null when data is null; Serializer logs that case instead of throwing.
        return Serializer.fromBytes(clazz, data);
    }

    /**
     * Replaces only the payload, keeping code and message; returns this so calls can be chained.
     */
    public Response body(DataProvider provider) {
        data = provider.getBytes();
        return this;
    }

    public int getCode() {
        return code;
    }

    /**
     * Any nonzero code logs the whole response before returning false.
     */
    public boolean isSuccess() {
        if (code == 0) {
            return true;
        }

        VipcLog.debug(TAG, this.toString());
        return false;
    }

    @Deprecated
    public void setCode(int code) {
        this.code = code;
    }

    public byte[] getData() {
        return data;
    }

    public String getStringData() {
        if (data == null) {
            return null;
        } else {
            // Decodes with the platform default charset.
            return new String(data);
        }
    }

    public String getMessage() {
        return message;
    }

    /**
     * Overwrites the message and returns this for chaining.
     */
    public Response message(String message) {
        this.message = message;
        return this;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");

        sb.append("code=").append(code)
                .append(", data='").append(data).append("\'")
                .append(", message='").append(message).append("\'")
                .append('}');

        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeByteArray(data);
        dest.writeString(message);
    }
}
