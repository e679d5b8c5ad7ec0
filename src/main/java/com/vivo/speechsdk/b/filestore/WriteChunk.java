/*
 * Describes one write: a byte range of an array, a progress total or code, and an end-of-stream
 * flag. A static free list cuts allocation. obtain hands out a pooled instance when one exists and
 * otherwise creates one; recycle resets every field and returns the instance to the pool. The pool
 * is guarded by POOL_LOCK, has no size limit, and poolSize tracks how many instances it holds. A
 * recycled chunk may be handed out again at once, so it must not be used after recycle.
 */
package com.vivo.speechsdk.b.filestore;

import java.util.LinkedList;

/**
 * 写文件数据块，保存了原始数组、起始位置、总共长度，结束标记，尽量复用来减少内存分配和回收
 */
public class WriteChunk {

    private static final Object POOL_LOCK = new Object();
    private static final LinkedList<WriteChunk> pool = new LinkedList<>();
    private static int poolSize;
    public byte[] data;
    public int offset;
    public int length;
    /**
     * Read by reportProgress: 0 means code is itself the progress value, and a positive value is
     * the byte count that equals 100 percent.
     */
    public int total;
    public int code;
    public boolean endOfStream;

    /**
     * null is ignored. The array reference is cleared so the pool does not keep payloads alive.
     */
    public static void recycle(WriteChunk obj) {
        synchronized (POOL_LOCK) {
            if (null != obj) {
                obj.data = null;
                obj.offset = obj.length = obj.total = obj.code = 0;
                obj.endOfStream = false;
                if (pool.offer(obj)) {
                    poolSize++;
                }
            }
        }
    }

    public static WriteChunk obtain() {
        synchronized (POOL_LOCK) {
            if (poolSize > 0) {
                poolSize--;
                return pool.poll();
            }
        }
        return new WriteChunk();
    }

    public WriteChunk() {
    }

    /**
     * The argument order is data, length, offset, unlike the field order.
     */
    public WriteChunk(byte[] data, int length, int offset, boolean endOfStream) {
        this.data = data;
        this.length = length;
        this.offset = offset;
        this.endOfStream = endOfStream;
    }

    public WriteChunk(byte[] data, int length, int offset, int total, int code, boolean endOfStream) {
        this.data = data;
        this.length = length;
        this.offset = offset;
        this.total = total;
        this.code = code;
        this.endOfStream = endOfStream;
    }

    /**
     * Empties the free list; instances already handed out stay usable and can be recycled again
     * later.
     */
    public static void clearPool() {
        synchronized (POOL_LOCK) {
            poolSize = 0;
            pool.clear();
        }
    }

}
