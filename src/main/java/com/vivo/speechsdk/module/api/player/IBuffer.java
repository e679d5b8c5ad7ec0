package com.vivo.speechsdk.module.api.player;

/**
 * Audio written by the synthesis and read by the player. Positions are byte offsets.
 */
public interface IBuffer {

    /** end marks the last write of the stream. */
    void write(byte[] data, int length, boolean end) throws Exception;

    /** Bytes read into dest, 0 while more is coming, -1 at the end of the stream. */
    int read(byte[] dest);

    int getSize();

    int getPosition();

    void setPosition(int position);

    boolean isBuffering();

    void reset();

    void release();
}
