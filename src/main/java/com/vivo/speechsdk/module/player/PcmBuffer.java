package com.vivo.speechsdk.module.player;

import com.vivo.speechsdk.module.api.player.IBuffer;

import java.util.Arrays;

/**
 * In-memory audio of one synthesis: the synthesis appends, the player reads from its position.
 */
public class PcmBuffer implements IBuffer {

    private byte[] data = new byte[32 * 1024];
    private int size = 0;
    private int position = 0;
    private boolean ended = false;

    @Override
    public synchronized void write(byte[] bytes, int length, boolean end) {
        if (bytes != null && length > 0) {
            if (size + length > data.length) {
                data = Arrays.copyOf(data, Math.max(data.length * 2, size + length));
            }
            System.arraycopy(bytes, 0, data, size, length);
            size += length;
        }
        if (end) {
            ended = true;
        }
    }

    @Override
    public synchronized int read(byte[] dest) {
        int count = Math.min(dest.length, size - position);
        if (count <= 0) {
            return ended ? -1 : 0;
        }
        System.arraycopy(data, position, dest, 0, count);
        position += count;
        return count;
    }

    @Override
    public synchronized int getSize() {
        return size;
    }

    @Override
    public synchronized int getPosition() {
        return position;
    }

    @Override
    public synchronized void setPosition(int position) {
        this.position = Math.max(0, Math.min(position, size));
    }

    /** True while the synthesis is still writing and everything written was read. */
    @Override
    public synchronized boolean isBuffering() {
        return !ended && position >= size;
    }

    @Override
    public synchronized void reset() {
        position = 0;
    }

    @Override
    public synchronized void release() {
        data = new byte[0];
        size = 0;
        position = 0;
        ended = true;
    }
}
