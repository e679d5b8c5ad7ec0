// Stand-in for the vendor EasyTransfer SDK interface com.vivo.easytransfer.chunk.ProgressCallBack (not served);
// progress of a backup or restore.
package com.vivo.easytransfer.chunk;

public interface ProgressCallBack {
    void onStart(int code);

    void onFinish(int code);
}
