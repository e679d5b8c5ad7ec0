/*
 * Contract for an asynchronous file sink: callers queue text, byte ranges or chunks, then call
 * finish to end the stream; getSize reports the bytes written so far.
 */
package com.vivo.speechsdk.b.filestore;

/**
 * 定义了一个文件的最基础能力：拥有一个路径，可以写操作，并且能返回自身大小
 */
public interface FileStore {

    String getPath();

    void write(WriteChunk chunk);

    void setListener(FileStoreListener listener);

    void writeText(String str);

    void writeTextWithCharset(String text, String charset);

    void finish(boolean flushAll);

    int getSize();

    String getDirectory();

    FileStoreListener getListener();

    void writeBytes(byte[] data, int offset, int count);

}
