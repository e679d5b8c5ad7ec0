package com.vivo.speechsdk.common.utils;

public class ByteUtils {

    /** Little-endian 16-bit PCM bytes to samples. */
    public static short[] byteToShort(byte[] data) {
        if (data == null) {
            return null;
        }
        short[] out = new short[data.length / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (short) ((data[2 * i] & 0xff) | (data[2 * i + 1] << 8));
        }
        return out;
    }

    public static byte[] shortToByte(short[] data) {
        if (data == null) {
            return null;
        }
        byte[] out = new byte[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            out[2 * i] = (byte) (data[i] & 0xff);
            out[2 * i + 1] = (byte) ((data[i] >> 8) & 0xff);
        }
        return out;
    }

    public static byte[] concat(byte[] a, byte[] b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        byte[] out = new byte[a.length + b.length];
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
