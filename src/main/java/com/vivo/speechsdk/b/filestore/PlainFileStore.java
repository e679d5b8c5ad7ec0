/*
 * Same as BufferedFileStore: both hooks are empty, so chunk bytes go to the file unchanged, with
 * no header and no trailer.
 */
package com.vivo.speechsdk.b.filestore;

/**
 * 一般的FileStore，不添加额外的数据，也不添加头文件
 */
public class PlainFileStore extends AbsFileStore {

    public PlainFileStore(String path, boolean append) {
        super(path, append);
    }

    public PlainFileStore(String path, boolean append, FileStoreListener listener) {
        super(path, append, listener);
    }

    @Override
    protected void onStart() {

    }

    @Override
    protected void onFinish() {

    }
}
