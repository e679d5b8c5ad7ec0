// Stand-in for the vendor account SDK (com.bbk.account.base, not served).
package com.bbk.account.base;

public interface OnAccountPhotoDataListener {
    void onPhotoLoad(int code, String msg);

    void onPhotoError(int code, String msg);
}
