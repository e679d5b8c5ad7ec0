// Stand-in for the vendor EasyTransfer SDK class com.vivo.easytransfer.chunk.DataBackupRestore (not served);
// the base a backup/restore module extends, called by the transfer host.
package com.vivo.easytransfer.chunk;

import android.content.Context;

public abstract class DataBackupRestore {
    public abstract boolean onInit(Context context, int mode);

    public abstract boolean onBackup(ProgressCallBack callback);

    public abstract void onWrite(byte[] bytes, int offset, int length);

    public abstract int onRead(byte[] bytes);

    public abstract void onWriteFinish(int code);

    public void onReadFinish(int code) {
    }

    public abstract boolean onRestore(ProgressCallBack callback);

    public abstract void onClose();
}
