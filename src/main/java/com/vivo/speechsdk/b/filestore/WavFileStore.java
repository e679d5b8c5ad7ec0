/*
 * Writes PCM audio as a WAV file by placing a 44-byte RIFF header before the payload. onStart, on
 * the writer thread, writes a header with zero size fields unless the file already starts with
 * "RIFF". The chunks then follow the header, and onFinish patches the RIFF size at offset 4 and
 * the data size at offset 40. When appending to an existing WAV file, the old sizes are read back
 * and the new payload is added to them. Errors in either hook are only logged, so the payload is
 * still written.
 */
package com.vivo.speechsdk.b.filestore;

import com.vivo.speechsdk.common.utils.LogUtil;

import java.io.IOException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 写入WAV文件的FileStore，开始时写入WAV头，结束时更新头中的大小
 */
public class WavFileStore extends AbsFileStore {

    private static final String TAG5 = "WavFileStore";

    /**
     * 单声道
     */
    public static final int CHANNELS_MONO = 1;

    /**
     * 双声道
     */
    public static final int CHANNELS_STEREO = 2;

    /**
     * 16位采样
     */
    public static final int BITS_16 = 16;

    /**
     * 8位采样
     */
    public static final int BITS_8 = 8;

    /**
     * Builder defaults to 16-bit mono with sampleRate 0. The store copies all three values
     * whenever a format is given, so DEFAULT_SAMPLE_RATE applies only when the format is null.
     */
    public static class WavFormat {

        private int bitsPerSample = BITS_16;

        private int channels = CHANNELS_MONO;

        private int sampleRate;

        public WavFormat(int sampleRate, int bitsPerSample, int channels) {
            this.bitsPerSample = bitsPerSample;
            this.channels = channels;
            this.sampleRate = sampleRate;
        }

        public static class Builder {

            private int bitsPerSample = BITS_16;

            private int channels = CHANNELS_MONO;

            private int sampleRate;

            public Builder setBitsPerSample(@WavHint int bitsPerSample) {
                this.bitsPerSample = bitsPerSample;
                return this;
            }

            public Builder setChannels(@WavHint int channels) {
                this.channels = channels;
                return this;
            }

            public Builder setSampleRate(int sampleRate) {
                this.sampleRate = sampleRate;
                return this;
            }

            public WavFormat build() {
                return new WavFormat(sampleRate, bitsPerSample, channels);
            }
        }

    }

    /**
     * Source-only marker annotation with no members; it performs no checking.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.PARAMETER, ElementType.FIELD})
    public @interface WavHint {
    }

    /**
     * 默认采样率
     */
    private static final int DEFAULT_SAMPLE_RATE = 16000;

    /**
     * WAV头大小
     */
    private static final int HEADER_SIZE = 44;

    private static final String CHUNK_RIFF = "RIFF";

    private static final String FORMAT_WAVE = "WAVE";

    private static final String CHUNK_FMT = "fmt ";

    private static final int FMT_CHUNK_SIZE = 16;

    private static final short FORMAT_PCM = 1;

    private static final String CHUNK_DATA = "data";

    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.PARAMETER, ElementType.FIELD})
    public @interface WavTag {
    }

    /**
     * Narrowed to short in the constructor because the header stores channels and bits per sample
     * as 16-bit fields.
     */
    private short bitsPerSample = BITS_16;

    private short channels = CHANNELS_MONO;

    /**
     * True when the file already began with "RIFF" at onStart; it switches the size updates from
     * overwriting to adding.
     */
    private boolean hasHeader = false;

    private int sampleRate = DEFAULT_SAMPLE_RATE;

    public WavFileStore(String path, boolean append, WavFormat format) {
        this(path, append, null, format);
    }

    /**
     * Low byte first, as WAV requires: 16 is written as 0x10, 0x00.
     */
    private void writeShortLE(@WavTag final short s) throws IOException {
        file.write((s >> 0) & 0x00FF);
        file.write((s >> 8) & 0x00FF);
    }

    /**
     * Little-endian: 16000 (0x3E80) is written as 0x80, 0x3E, 0x00, 0x00.
     */
    private void writeIntLE(@WavTag final int i) throws IOException {
        file.write((i >> 0) & 0x000000FF);
        file.write((i >> 8) & 0x000000FF);
        file.write((i >> 16) & 0x000000FF);
        file.write((i >> 24) & 0x000000FF);
    }

    // for ASCII
    private void writeAscii(@WavTag String s) throws IOException {
        // RandomAccessFile.write(int) keeps only the low 8 bits, so only ASCII characters come out
        // unchanged.
        for (int i = 0; i < s.length(); i++) {
            file.write((int) s.charAt(i));
        }
    }

    /**
     * Offset 4 holds the RIFF chunk size, right after the "RIFF" tag.
     */
    private int readRiffSize() throws IOException {
        file.seek(4);
        return readInt();
    }

    private int readDataSize() throws IOException {
        // Offset 40 holds the data chunk size, the last field of the 44-byte header.
        file.seek(40);
        return readInt();
    }

    private int readInt() throws IOException {
        // Rebuilds a little-endian int from four single-byte reads, the reverse of writeIntLE.
        return (file.read() << 0) + (file.read() << 8) + (file.read() << 16) + (file.read() << 24);
    }

    /**
     * A file shorter than 44 bytes counts as having no header, and only the four tag bytes are
     * compared; the rest of the header is not checked.
     */
    private boolean hasWavHeader() throws IOException {

        if (file.length() < HEADER_SIZE) {

            return false;

        }

        file.seek(0);

        byte d1 = file.readByte();

        byte d2 = file.readByte();

        byte d3 = file.readByte();

        byte d4 = file.readByte();

        return d1 == CHUNK_RIFF.charAt(0)
                && d2 == CHUNK_RIFF.charAt(1)
                && d3 == CHUNK_RIFF.charAt(2)
                && d4 == CHUNK_RIFF.charAt(3);

    }

    private void updateRiffSize() throws IOException {

        if (hasHeader) {

            int riffSize = readRiffSize();

            file.seek(4);

            // The appended payload is added to the stored size; super.getSize() is used because
            // this class's getSize adds the header length.
            writeIntLE(riffSize + super.getSize());

        } else {

            file.seek(4);

            // 36 is the 44-byte header minus the 8 bytes of the "RIFF" tag and size field: a
            // payload of 32000 bytes gives 32036.
            writeIntLE(36 + super.getSize());
        }
    }

    private void updateDataSize() throws IOException {

        if (hasHeader) {

            int dataSizeOld = readDataSize();

            file.seek(40);

            writeIntLE(dataSizeOld + super.getSize());

        } else {

            file.seek(40);

            // In a new file, the data size is exactly the payload byte count.
            writeIntLE(super.getSize());

        }
    }

    private void writeHeader() throws IOException {

        hasHeader = hasWavHeader();

        if (!hasHeader) {

            file.seek(0);

            writeAscii(CHUNK_RIFF);

            // Placeholder, filled in by updateRiffSize at finish.
            writeIntLE(0);

            writeAscii(FORMAT_WAVE);

            writeAscii(CHUNK_FMT);

            writeIntLE(FMT_CHUNK_SIZE);

            writeShortLE(FORMAT_PCM);

            writeShortLE(channels);

            writeIntLE(sampleRate);

            // With 16000 Hz, 16 bits and mono, this is 16000 × 2 × 1 = 32000 bytes per second.
            int byteRate = sampleRate * (bitsPerSample / 8) * channels;

            writeIntLE(byteRate);

            // Bytes per sample frame: 1 × 16 / 8 = 2 for 16-bit mono.
            short blockAlign = (short) (channels * bitsPerSample / 8);

            writeShortLE(blockAlign);

            writeShortLE(bitsPerSample);

            writeAscii(CHUNK_DATA);

            // Placeholder, filled in by updateDataSize at finish.
            writeIntLE(0);

        }

    }

    @Override
    protected void onStart() {

        try {
            writeHeader();
        } catch (IOException ex) {
            LogUtil.e(TAG5, ex.getMessage());
        }
    }

    @Override
    protected void onFinish() {

        try {

            updateRiffSize();

            updateDataSize();

        } catch (IOException ex) {
            LogUtil.e(TAG5, ex.getMessage());
        }
    }

    @Override
    public int getSize() {
        // Adds the 44 header bytes to the payload count; in append mode, audio already in the file
        // is not counted.
        return super.getSize() + HEADER_SIZE;
    }

    public WavFileStore(String path, boolean append, FileStoreListener listener, WavFormat format) {

        super(path, append, listener);

        if (format != null) {

            this.bitsPerSample = (short)format.bitsPerSample;

            this.channels = (short)format.channels;

            this.sampleRate = format.sampleRate;

        }

    }

}
