/*
 * Writes bytes to a file asynchronously: callers on any thread queue WriteChunk objects, and one
 * writer Runnable, started on the shared thread pool by the constructor, drains the queue into a
 * RandomAccessFile. The writer prepares directories and the file, runs the subclass hook onStart,
 * then writes chunks in queue order, counting bytes and reporting progress, until a chunk marked
 * endOfStream arrives, after which onFinish runs. An exception ends the loop through onError.
 * Either way the store is then marked closed, pending chunks and the chunk pool are dropped, the
 * file is closed and onComplete reports the outcome.
 */
package com.vivo.speechsdk.b.filestore;

import android.os.Build;
import android.text.TextUtils;

import com.vivo.speechsdk.common.thread.DefaultThreadCachePool;
import com.vivo.speechsdk.common.utils.FileUtils;
import com.vivo.speechsdk.common.utils.IoUtil;
import com.vivo.speechsdk.common.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 提供了写异步写文件的能力
 */
public abstract class AbsFileStore implements FileStore {

    private static final String TAG = "AbsFileStore";
    private static final String CHARSET = "UTF-8";

    /**
     * Opened by the writer thread; protected so subclass hooks can read and write at fixed
     * positions, such as a header at the start of the file.
     */
    protected RandomAccessFile file;
    private String path;
    private boolean append;
    /**
     * Set only in the writer's finally block; once true, writeText, write and writeBytes drop
     * their input without queueing it. finish does not check it.
     */
    private volatile boolean closed = false;
    private LinkedBlockingQueue<WriteChunk> queue;
    private FileStoreListener listener;
    /**
     * Sum of the length field of every chunk the writer has processed, updated only on the writer
     * thread; volatile so getSize on other threads sees progress.
     */
    private volatile int bytesWritten;
    /**
     * Error code passed to onError when anything in the writer loop throws.
     */
    public static final int ERROR_WRITE = 1000;

    public AbsFileStore(String path, boolean append) {
        this(path, append, null);
    }

    /**
     * The writer starts here, so chunks queued before the file is opened simply wait in the queue
     * until it is ready.
     */
    public AbsFileStore(String path, boolean append, FileStoreListener listener) {
        this.path = path;
        this.append = append;
        this.listener = listener;
        queue = new LinkedBlockingQueue<>();
        DefaultThreadCachePool.getInstance().execute(writer);
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public FileStoreListener getListener() {
        return listener;
    }

    /**
     * Failures while creating directories are only printed, so a missing directory shows up later
     * as an exception when the file is opened. On Android 10 and above, the directory chain and
     * the new file also get their permissions changed.
     */
    private void ensureFile(String path) throws IOException {
        File file = new File(path);
        if (!file.getParentFile().exists()) {
            try {
                file.getParentFile().mkdirs();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    File iatDir = file.getParentFile();
                    grantPermission(iatDir);
                    LogUtil.d(TAG, " changeFolderPermission | " + (iatDir == null ? "null" : iatDir.getAbsolutePath()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // createNewFile does nothing when the file already exists, so the old content of a
        // non-append store is cleared later by setLength(0) in the writer.
        if (!file.exists() || !append) {
            file.createNewFile();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                FileUtils.changeFolderPermission(file);
                LogUtil.d(TAG, " changeFilePermission | " + file.getAbsolutePath());
            }
        }

    }

    @Override
    public String getDirectory() {
        return new File(path).getParent();
    }

    @Override
    public void writeText(String text) {
        writeTextWithCharset(text, CHARSET);
    }

    @Override
    public void writeTextWithCharset(String text,
                                     String charset) {
        // Empty text, or a closed store, queues nothing.
        if (TextUtils.isEmpty(text) || closed) return;
        try {
            LogUtil.v(TAG, "write text | " + text);
            // An unsupported charset name is logged, and the text is dropped.
            byte[] textBytes = text.getBytes(charset);
            WriteChunk chunk = WriteChunk.obtain();
            chunk.data = textBytes;
            chunk.length = textBytes.length;
            chunk.offset = 0;
            queue.offer(chunk);
        } catch (UnsupportedEncodingException ex) {
            LogUtil.e(TAG, ex.getMessage());
        }

    }

    @Override
    public void write(WriteChunk chunk) {
        // The chunk goes into the queue as is and is recycled into the pool once written, so the
        // caller must not touch it afterwards.
        if (chunk == null || closed) return;
        queue.offer(chunk);
    }

    @Override
    public void writeBytes(byte[] bytes, int offset, int length) {
        // Only the array reference is queued, so the caller must not change that range of bytes
        // until the writer has consumed it.
        if (closed) return;
        final WriteChunk chunk = WriteChunk.obtain();
        chunk.data = bytes;
        chunk.length = length;
        chunk.offset = offset;
        queue.offer(chunk);
    }

    @Override
    public int getSize() {
        // Counts payload bytes written by this store only; in append mode, bytes already in the
        // file are not included.
        return bytesWritten;
    }

    private Runnable writer = new Runnable() {

        @Override
        public void run() {
            LogUtil.d(TAG, "FileStore start | " + path);
            boolean result = true;
            try {
                ensureFile(path);
                file = new RandomAccessFile(path, "rw");
                if (!append) {
                    file.setLength(0);
                }
                // onStart runs with the file pointer at 0. For a non-append store, chunks are
                // written wherever the hook leaves the pointer, for example after a header. An
                // append store seeks to the end afterwards.
                onStart();
                if (append) {
                    file.seek(file.length());
                }
                while (true) {
                    // take blocks while the queue is empty, so the loop ends normally only when an
                    // endOfStream chunk is queued, by finish or by write.
                    final WriteChunk chunk = queue.take();

                    if (chunk == null) {
                        break;
                    }
                    // A chunk without data still passes through the counting, progress and end
                    // checks, so the bare end marker from finish writes no bytes.
                    if (chunk.data != null && chunk.length > 0) {
                        file.write(chunk.data, chunk.offset, chunk.length);
                    }
                    bytesWritten += chunk.length;
                    reportProgress(chunk);
                    // Read before recycle, because recycle resets endOfStream to false.
                    boolean endOfStream = chunk.endOfStream;
                    WriteChunk.recycle(chunk);
                    if (endOfStream) {
                        break;
                    }
                }
                onFinish();
            } catch (Exception ex) {
                LogUtil.e(TAG, ex.getMessage());
                if (listener != null) {
                    listener.onError(ERROR_WRITE, "AbsFileStore write file failed | " + ex.getMessage());
                }
                result = false;
            } finally {
                closed = true;
                queue.clear();
                // The pool is static, so this empties the free list shared by every store.
                WriteChunk.clearPool();
                IoUtil.closeQuietly(file);
                if (listener != null) listener.onComplete(result);
                LogUtil.d(TAG, "FileStore end !!! | " + path);
            }
        }
    };

    /**
     * 上报进度
     *
     * @param chunk
     */
    private void reportProgress(WriteChunk chunk) {
        // With total 0, chunk.code is passed on as the progress value. With a positive total, the
        // progress is the percentage of bytesWritten, capped at 100: total 32000 and bytesWritten
        // 8000 give 25. A negative total reports nothing.
        int total = chunk.total;
        if (total == 0) {  // 传值的是整型进度，直接传值
            if (listener != null) listener.onProgress(chunk.code);
        } else {
            if (listener != null && total > 0) { // 传值的是数据+total，计算成百分比
                int progress = bytesWritten >= total ? 100 : (int) (100.0 * bytesWritten / total);
                listener.onProgress(progress);
            }
        }
    }

    @Override
    public void finish(boolean clearQueue) {
        // The end marker goes behind the chunks already queued. With clearQueue set, the chunks
        // not yet written are discarded first, so only the marker remains.
        WriteChunk chunk = WriteChunk.obtain();
        chunk.endOfStream = true;
        if (clearQueue) {
            queue.clear();
            queue.offer(chunk);
        } else {
            queue.offer(chunk);
        }
    }

    @Override
    public void setListener(FileStoreListener listener) {
        this.listener = listener;
    }

    /**
     * The recursion reaches the topmost existing ancestor first, so permissions change from that
     * ancestor down to the given directory. It stops at a null or missing directory.
     */
    private void grantPermission(File parent) throws IOException {
        if (parent != null && parent.exists()) {
            File grandParent = parent.getParentFile();
            grantPermission(grandParent);
            FileUtils.changeFolderPermission(parent);
        }
    }

    protected abstract void onStart();

    protected abstract void onFinish();

}
