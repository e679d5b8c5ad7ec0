/*
 * Moves a byte array between processes without copying the bytes into the parcel itself.
 * writeToParcel writes a type and a length, then places the bytes in an anonymous shared region
 * and sends only its handle. It uses SharedMemory on API O_MR1 and above and a MemoryFile
 * descriptor below that. The receiving constructor reads the same header, copies the region into
 * mData and releases the region at once, so a received object only holds the heap array. The
 * sending object keeps its region open until close, release or finalization.
 */
package com.vivo.aiservice.nlu;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.MemoryFile;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.SharedMemory;
import android.system.ErrnoException;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;

public class AShareMemory implements Parcelable {

    private ParcelFileDescriptor mPfd;
    private MemoryFile mMemoryFile;

    private SharedMemory mSharedMemory;
    private ByteBuffer mMapping;

    /**
     * Set from getSharedType on each write and from the parcel on read; it decides which resources
     * close frees.
     */
    private int mSharedType;
    /**
     * Kept equal to mData.length by setData; zero means only the two header ints are written.
     */
    private int mDataLen = 0;
    private byte[] mData;

    private static final int TYPE_FILE_DESCRIPTOR = 0;
    private static final int TYPE_SHARED_MEMORY = 1;

    /**
     * empty AShareMemory
     */
    public AShareMemory() {
    }

    /**
     * read data from Parcel
     *
     * @param in Parcel
     */
    protected AShareMemory(Parcel in) {
        // Header order must match writeToParcel: type first, then length.
        mSharedType = in.readInt();
        mDataLen = in.readInt();

        // A zero length carries no payload, so mData stays null on the receiver.
        if (mDataLen == 0) {
            return;
        }

        if (mSharedType == TYPE_SHARED_MEMORY) {
            readFromSharedMemory(in);
        } else if (mSharedType == TYPE_FILE_DESCRIPTOR) {
            readFromMemoryFile(in);
        }
    }

    /**
     * Creates AShareMemory instances from a Parcel.
     */
    public static final Parcelable.Creator<AShareMemory> CREATOR =
            new Parcelable.Creator<AShareMemory>() {
                @Override
                public AShareMemory createFromParcel(Parcel in) {
                    return new AShareMemory(in);
                }

                @Override
                public AShareMemory[] newArray(int size) {
                    return new AShareMemory[size];
                }
            };

    /**
     * Share Memory can be used or not.
     *
     * @return shared data type
     * <ul>
     * <li>TYPE_FILE_DESCRIPTOR = 0 </li>
     * <li>TYPE_SHARED_MEMORY = 1</li>
     * </ul>
     */
    public int getSharedType() {
        // The sender picks the type from its own API level and writes it, so the reader follows
        // the written type rather than its own level.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) ? TYPE_SHARED_MEMORY :
                TYPE_FILE_DESCRIPTOR;
    }

    /***
     * @return bytes value of data
     */
    public byte[] getData() {
        return mData;
    }

    /**
     * @param data the byte data waiting to be shared;
     */
    public void setData(byte[] data) {
        if (data == null) {
            this.mData = null;
            this.mDataLen = 0;
        } else {
            this.mData = data;
            this.mDataLen = data.length;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The type is recomputed before the null check so a later close frees the matching kind of
        // region.
        mSharedType = getSharedType();
        if (dest == null) {
            return;
        }
        dest.writeInt(mSharedType);
        dest.writeInt(mDataLen);

        if (mDataLen == 0) {
            return;
        }

        if (mSharedType == TYPE_SHARED_MEMORY) {
            writeToSharedMemory(dest, flags);
        } else if (mSharedType == TYPE_FILE_DESCRIPTOR) {
            writeToMemoryFile(dest);
        }
    }

    @TargetApi(Build.VERSION_CODES.O_MR1)
    private void readFromSharedMemory(Parcel in) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            mSharedMemory = in.readParcelable(SharedMemory.class.getClassLoader());
            if (mSharedMemory == null) {
                return;
            }
            try {
                mMapping = mSharedMemory.mapReadOnly();
                if (mMapping != null) {
                    // The array is sized from the region itself, and the mapping is rewound so the
                    // copy starts at offset 0.
                    mData = new byte[mSharedMemory.getSize()];
                    mMapping.rewind();
                    mMapping.get(mData);
                }
            } catch (ErrnoException e) {
                //catch errno
            } finally {
                // Closing in finally unmaps and closes the region whether or not the copy
                // succeeded; an ErrnoException leaves mData null.
                close();
            }
        }
    }

    private void readFromMemoryFile(Parcel in) {
        mPfd = in.readFileDescriptor();
        if (mPfd != null) {
            FileInputStream stream = null;
            try {
                stream = new FileInputStream(mPfd.getFileDescriptor());
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Reads at most mDataLen bytes in chunks of up to 8192, stopping early at end of
                // file. For example, 20000 bytes are read as 8192, 8192 and 3616. A negative
                // length gives an empty buffer and skips the loop, producing an empty array.
                byte[] buffer = new byte[Math.max(0, Math.min(mDataLen, 8192))];
                int remaining = mDataLen;
                while (remaining > 0) {
                    int count = stream.read(buffer, 0, Math.min(buffer.length, remaining));
                    if (count < 0) {
                        break;
                    }
                    out.write(buffer, 0, count);
                    remaining -= count;
                }
                mData = out.toByteArray();
            } catch (IOException e) {
                // IO problem
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        // IO problem
                    }
                }
                close();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.O_MR1)
    private void writeToSharedMemory(Parcel dest, int flags) {
        try {
            // Frees any region left from an earlier write of this object before a new one is
            // created.
            close();
            mSharedMemory = SharedMemory.create("MemoryShare", mDataLen);
            mMapping = mSharedMemory.mapReadWrite();
            mMapping.put(mData);
        } catch (Exception e) {
            //catch error
        }
        // If create throws, mSharedMemory is null here and a null parcelable is written, which the
        // reader treats as no data.
        dest.writeParcelable(mSharedMemory, flags);
    }

    private void writeToMemoryFile(Parcel dest) {
        try {
            mMemoryFile = new MemoryFile("MemoryShare", mDataLen);
            mMemoryFile.writeBytes(mData, 0, 0, mDataLen);
            // getPfd obtains the descriptor by reflection; a null result returns without writing a
            // descriptor.
            mPfd = getPfd();
            if (mPfd == null) {
                return;
            }
        } catch (IOException e) {
            //catch error
            return;
        }
        dest.writeFileDescriptor(mPfd.getFileDescriptor());
    }

    private ParcelFileDescriptor getPfd() {
        Method method;
        FileDescriptor fd = null;
        try {
            // Invokes MemoryFile's getFileDescriptor and duplicates the result, so the
            // ParcelFileDescriptor can be closed apart from the MemoryFile; any of the four caught
            // failures returns null.
            method = MemoryFile.class.getDeclaredMethod("getFileDescriptor");
            fd = (FileDescriptor) method.invoke(mMemoryFile);
            return ParcelFileDescriptor.dup(fd);
        } catch (NoSuchMethodException e) {
            // MemoryFile does not have "getFileDescriptor" method, which is unexpected.
        } catch (InvocationTargetException e) {
            // MemoryFile has "getFileDescriptor" method, but invocation failed.
        } catch (IllegalAccessException e) {
            // MemoryFile has "getFileDescriptor" method, but we don't have permission to access it.
        } catch (IOException e) {
            // fail to duplicate the file descriptor.
        }
        return null;
    }

    /***
     * close share memory
     */
    @TargetApi(Build.VERSION_CODES.O_MR1)
    public void close() {
        // Unmaps before closing the region and nulls both fields, so a second close does nothing.
        if (mSharedType == TYPE_SHARED_MEMORY
                && mSharedMemory != null) {
            SharedMemory.unmap(mMapping);
            mSharedMemory.close();
            mMapping = null;
            mSharedMemory = null;
        } else if (mSharedType == TYPE_FILE_DESCRIPTOR) {
            if (mMemoryFile != null) {
                mMemoryFile.close();
                mMemoryFile = null;
            }

            if (mPfd != null) {
                try {
                    mPfd.close();
                } catch (IOException e) {
                    // IO problem
                }
                mPfd = null;
            }
        }
    }

    public void release() {
        // Unlike close, this also drops the byte array.
        close();
        mData = null;
    }

    @Override
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }
}
