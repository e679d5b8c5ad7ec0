/*
 * Converts Parcelables to and from byte arrays by marshalling through a Parcel. Each class's
 * static CREATOR is found by reflection and cached in a map keyed by the class's string form, with
 * the map itself used as the lock. fromBytes returns null for null bytes or any decoding failure,
 * and throws only for a null class.
 */
package com.vivo.vipc.databus.util;

import android.os.Parcel;
import android.os.ParcelFormatException;
import android.os.Parcelable;

import com.vivo.vipc.internal.support.VipcLog;

import java.util.HashMap;

public final class Serializer {
    private static final String TAG = "ParcelHelp";
    private static final HashMap<String, Parcelable.Creator<?>> creatorCache = new HashMap<String, Parcelable.Creator<?>>();

    /**
     * 获取CREATOR
     */
    private static Parcelable.Creator getCreator(Class clazz) {
        synchronized (creatorCache) {
            // The key is the string form of the class, e.g. "class com.example.Foo"; two classes
            // with the same name from different loaders share one entry.
            final String key = clazz.toString();
            Parcelable.Creator creator = creatorCache.get(key);
            // A failed lookup is not cached, so it is retried on every call.
            if (creator == null) {
                try {
                    // The null receiver reads the static field; a Creator stored under a
                    // non-Creator type would fail the cast outside these catches.
                    creator = (Parcelable.Creator) clazz.getField("CREATOR").get(null);
                } catch (IllegalArgumentException e) {
                    VipcLog.error(TAG, e.toString());
                } catch (IllegalAccessException e) {
                    VipcLog.error(TAG, e.toString());
                } catch (NoSuchFieldException e) {
                    VipcLog.error(TAG, e.toString());
                }

                if (creator != null) {
                    creatorCache.put(key, creator);
                }
            }
            return creator;
        }
    }

    /**
     * 反序列化对象
     */
    public static Parcelable fromBytes(Class clazz, byte[] body) {
        if (body == null) {
            VipcLog.error(TAG, "process---bytes=null");
            return null;
        }

        if (clazz == null) {
            String msg = "clazz is null, has no ParameterizedType";
            VipcLog.error(TAG, msg);
            throw new IllegalArgumentException(msg);
        }

        Parcel parcel = Parcel.obtain();
        // Loads the raw bytes, then rewinds to position 0 so the Creator reads from the start.
        parcel.unmarshall(body, 0, body.length);
        parcel.setDataPosition(0);

        final String NAME = "CREATOR";
        try {
            Parcelable.Creator creator = getCreator(clazz);
            if (creator == null) {
                String errorMsg = "Parcelable protocol requires a non-null static Parcelable.Creator object called " + NAME + " on class " + clazz.toString();
                VipcLog.error(TAG, errorMsg);
                throw new ParcelFormatException(errorMsg);
            }

            return (Parcelable) creator.createFromParcel(parcel);
        } catch (Exception e) {
            VipcLog.error(TAG, e.toString());
        } finally {
            // The parcel is returned to the pool on both the success and the failure path.
            parcel.recycle();
        }

        return null;
    }

    /**
     * 序列化对象
     */
    public static byte[] toBytes(Parcelable object) {
        Parcel parcel = Parcel.obtain();
        object.writeToParcel(parcel, object.describeContents());

        // Produces the bytes that fromBytes reads back through the same class's Creator.
        byte[] data = parcel.marshall();
        parcel.recycle();

        return data;
    }
}
