package com.vivo.vipc.databus.request;

import android.os.Parcelable;

import com.vivo.vipc.databus.spi.DataProvider;
import com.vivo.vipc.databus.util.Serializer;

/**
 * A Parcelable body, sent as its parcel bytes.
 */
public final class ParcelBody implements DataProvider {
    private final Parcelable data;

    private ParcelBody(Parcelable data) {
        this.data = data;
    }

    public static ParcelBody of(Parcelable data) {
        return new ParcelBody(data);
    }

    @Override
    public byte[] getBytes() {
        return Serializer.toBytes(data);
    }
}
