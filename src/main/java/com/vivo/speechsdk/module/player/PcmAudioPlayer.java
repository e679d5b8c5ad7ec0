/*
 * Plays raw PCM pulled from an IBuffer through a streaming AudioTrack on its own thread, and
 * reports start, pause, resume, stop, progress and errors to an AudioPlayerListener through a
 * Handler. Public calls such as pause, resume, stop, rePlay and release mostly change the volatile
 * state under the instance lock and wake a paused thread. The play loop reads that state on each
 * pass and does the matching track work. Data flows from the buffer into frameBuffer, optionally
 * through an IEffect, and then into the track; bytes the track refuses are wound back so they are
 * read again. Audio focus is requested after the track is set up and abandoned when the thread
 * stops. Focus changes feed back into pause and resume.
 */
package com.vivo.speechsdk.module.player;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.vivo.speechsdk.common.utils.LogUtil;
import com.vivo.speechsdk.module.api.player.AudioFrame;
import com.vivo.speechsdk.module.api.player.AudioHelper;
import com.vivo.speechsdk.module.api.player.AudioPlayerListener;
import com.vivo.speechsdk.module.api.player.IAudioPlayer;
import com.vivo.speechsdk.module.api.player.IBuffer;
import com.vivo.speechsdk.module.api.player.IEffect;
import com.vivo.speechsdk.module.player.soundtouch.SoundTouchEffect;

import java.io.IOException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Arrays;

public class PcmAudioPlayer implements IAudioPlayer {
    private static final String TAG = "PcmPlayer";
    private static final int PROGRESS_INTERVAL_MS = 500;
    private static final int PLAY_THREAD_PRIORITY = 10;
    private static final int DEFAULT_SAMPLE_RATE = 16000;
    public static final int CHANNEL_MONO = 1;
    public static final int CHANNEL_STEREO = 2;
    public static final int BITS_PER_SAMPLE_8 = 8;
    public static final int BITS_PER_SAMPLE_16 = 16;
    private static final int MSG_START = 9;
    private static final int MSG_ERROR = 10;
    private static final int MSG_PAUSE = 11;
    private static final int MSG_RESUME = 12;
    private static final int MSG_STOPPED = 13;
    private static final int MSG_PROGRESS = 14;
    /**
     * State codes held in state: 6 (buffering) and 5 (playing) count as playing, 3 is a pause the
     * play thread has not yet carried out, and 4 is one where it waits; 1 and 7 ask the thread to
     * exit, and they become 2 and 8 once it does.
     */
    public static final int STATE_PAUSE_REQUESTED = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYING = 5;
    public static final int STATE_BUFFERING = 6;
    public static final int STATE_RELEASING = 7;
    public static final int STATE_STOPPING = 1;
    public static final int STATE_STOPPED = 2;
    public static final int STATE_RELEASED = 8;
    /**
     * Error codes sent as arg1 of MSG_ERROR: 100 when the format or track arguments are rejected,
     * 101 for an IOException from the buffer, and 102 for any other exception.
     */
    public static final int ERROR_ILLEGAL_ARGUMENT = 100;
    public static final int ERROR_BUFFER_CREATE = 101;
    public static final int ERROR_UNKNOWN = 102;
    private HandlerThread handlerThread;
    private Handler eventHandler;
    private Context context;
    private IBuffer sourceBuffer;
    private AudioAttributes audioAttributes;
    private AudioPlayerListener listener;
    private IEffect effect;
    private AudioTrack audioTrack;
    private AudioFocusRequest focusRequest;
    private boolean handleAudioFocus;
    /**
     * Unread bytes needed before the buffering state starts writing; volatile because
     * setMinBufferMillis can change it while the play thread reads it.
     */
    private volatile int minBufferBytes;
    /**
     * Sized to the track's minimum buffer in initTrack, so each read takes at most that many
     * bytes.
     */
    private byte[] frameBuffer;
    private Thread playThread;
    /**
     * When true, the thread's exit path releases everything and isFinished treats a stop as final,
     * so rePlay and release then do nothing.
     */
    private boolean releaseWhenDone = true;
    /**
     * Never set back to true, so MSG_START goes out once per player, even across rePlay.
     */
    private boolean startPending = true;
    /**
     * Starts at buffering, so the first write waits until minBufferBytes are pending or the source
     * stops buffering; volatile because the play thread reads it without the lock.
     */
    private volatile int state = 6;
    private int sampleRate;
    private int channelCount;
    private int bitDepth;
    private int frameBufferSize;
    /**
     * Applied when the track is created, so a value stored earlier takes effect at that point.
     */
    private float volume = 7.0E-1F;
    /**
     * -1 comes from pause() or a permanent focus loss, -2 from a transient loss; only -1 makes the
     * pause abandon focus and the resume request it again.
     */
    private volatile int pauseReason = 0;
    private Runnable playLoop = new Runnable() {
        public final void run() {
            try {
                LogUtil.d("PcmPlayer", Thread.currentThread().getName() + " start ");
                // initTrack runs first because the focus request on API 26+ uses audioAttributes,
                // which initTrack fills with defaults when none were given.
                PcmAudioPlayer.this.initTrack();
                PcmAudioPlayer.this.requestAudioFocus();
                long startTime = SystemClock.elapsedRealtime();
                // Bytes the track accepted from this thread, after any effect, for the end check.
                int writtenBytes = 0;

                while(true) {
                    if (PcmAudioPlayer.this.isPlayingState()) {
                        if (PcmAudioPlayer.this.hasDataToWrite()) {
                            // Moves buffering to playing; it returns false only when another
                            // thread moved the state out of 5 or 6 in between, and then this pass
                            // writes nothing and the loop re-reads the state.
                            if (PcmAudioPlayer.this.trySetState(5)) {
                                PcmAudioPlayer.this.startTrack();
                                byte[] rawData = PcmAudioPlayer.this.readAudio();
                                if (PcmAudioPlayer.this.startPending) {
                                    PcmAudioPlayer.this.startPending = false;
                                    PcmAudioPlayer.this.eventHandler.obtainMessage(MSG_START).sendToTarget();
                                }

                                // In stream mode this write blocks until the track has taken the
                                // data, which paces the loop to the playback rate.
                                int writeResult = PcmAudioPlayer.this.audioTrack.write(rawData, 0, rawData.length);
                                PcmAudioPlayer.this.fixPosition(rawData.length, writeResult);
                                if (writeResult > 0) {
                                    writtenBytes += writeResult;
                                }
                                long now = SystemClock.elapsedRealtime();
                                // Progress goes out at most every 500 ms: arg1 carries the head
                                // position in frames, and obj carries the percent and text span
                                // that AudioHelper maps from the byte position.
                                if (now - startTime >= 500L) {
                                    AudioFrame audioFrame = AudioHelper.getAudioInfo(PcmAudioPlayer.this.sourceBuffer.getPosition());
                                    if (audioFrame != null) {
                                        int progressPos = PcmAudioPlayer.this.audioTrack.getPlaybackHeadPosition();
                                        PcmAudioPlayer.this.eventHandler.obtainMessage(MSG_PROGRESS, progressPos, 0, audioFrame).sendToTarget();
                                    }

                                    startTime = now;
                                }
                            }
                        } else if (PcmAudioPlayer.this.needsMoreData()) {
                            // While the source is still filling, switch to buffering so that
                            // hasDataToWrite waits for minBufferBytes again, and poll every 10 ms.
                            if (PcmAudioPlayer.this.sourceBuffer.isBuffering()) {
                                if (PcmAudioPlayer.this.trySetState(6)) {
                                    Thread.sleep(10L);
                                }
                            } else if (PcmAudioPlayer.this.sourceBuffer.getSize() == PcmAudioPlayer.this.sourceBuffer.getPosition()) {
                                int playbackHeadPosition = PcmAudioPlayer.this.audioTrack.getPlaybackHeadPosition();
                                // Example: 32000 bytes written at 16 bits in stereo give 8000, compared
                                // against the head position, which is counted in frames.
                                int totalFrames = writtenBytes / (PcmAudioPlayer.this.bitDepth / 8 * PcmAudioPlayer.this.audioTrack.getChannelCount());
                                // Once the head reaches that count, every written frame has been
                                // played, so the state moves to stopping and a final 100 percent
                                // progress goes out; a later pass exits through advanceStop.
                                if (playbackHeadPosition >= totalFrames) {
                                    PcmAudioPlayer.this.setState(1);
                                    AudioFrame frameInfo = AudioHelper.getAudioInfo(PcmAudioPlayer.this.sourceBuffer.getPosition());
                                    if (frameInfo != null) {
                                        frameInfo.mPercent = 100;
                                        PcmAudioPlayer.this.eventHandler.obtainMessage(MSG_PROGRESS, totalFrames, 0, frameInfo).sendToTarget();
                                    }
                                } else {
                                    // All data is written but not yet played out: keep the track fed with silence
                                    try {
                                        PcmAudioPlayer.this.audioTrack.write(PcmAudioPlayer.getSharedBuffer(), 0, PcmAudioPlayer.getSharedBuffer().length);
                                    } catch (Exception writeError) {
                                        // A failed padding write ends playback the same way as
                                        // completion.
                                        PcmAudioPlayer.this.setState(1);
                                        AudioFrame frameInfo = AudioHelper.getAudioInfo(PcmAudioPlayer.this.sourceBuffer.getPosition());
                                        if (frameInfo != null) {
                                            frameInfo.mPercent = 100;
                                            PcmAudioPlayer.this.eventHandler.obtainMessage(MSG_PROGRESS, totalFrames, 0, frameInfo).sendToTarget();
                                        }
                                    }
                                }
                            }
                        }
                    } else if (PcmAudioPlayer.this.state == 3) {
                        // State 3 means pauseWithReason asked for a pause; the thread blocks in
                        // here until it is woken.
                        PcmAudioPlayer.this.waitWhilePaused();
                    } else if (PcmAudioPlayer.this.state == 1 || PcmAudioPlayer.this.state == 7) {
                        // This lock is shared with stop, release and rePlay; rePlay may turn a
                        // pending stop back into playing, and advanceStop checks again under the
                        // lock so that change is not lost.
                        synchronized(PcmAudioPlayer.this) {
                            if (PcmAudioPlayer.this.advanceStop()) {
                                PcmAudioPlayer.this.abandonAudioFocus();
                                LogUtil.d("PcmPlayer", "PcmPlayer stoped");
                                break;
                            }
                        }
                    }
                }
            } catch (IllegalArgumentException illegalArgument) {
                // Raised when initTrack rejects the format or when the AudioTrack constructor
                // rejects its arguments.
                PcmAudioPlayer.this.eventHandler.obtainMessage(MSG_ERROR, 100, 0, "Illegal Argument ").sendToTarget();
            } catch (IOException ioError) {
                LogUtil.w("PcmPlayer", "w", ioError);
                PcmAudioPlayer.this.eventHandler.obtainMessage(MSG_ERROR, 101, 0, "buffer could not be created").sendToTarget();
            } catch (InterruptedException interrupted) {
                // An interrupted sleep or read ends the thread without MSG_ERROR, but the finally
                // block still posts MSG_STOPPED.
                Log.e("PcmPlayer", interrupted.getMessage());
            } catch (Exception error) {
                Log.e("PcmPlayer", "unknow error ", error);
                PcmAudioPlayer.this.eventHandler.obtainMessage(MSG_ERROR, 102, 0, "unknow exception : " + error.getMessage()).sendToTarget();
            } finally {
                // Posted before releaseResources quits the handler thread; quitSafely still
                // delivers messages already queued, so onStopped arrives.
                PcmAudioPlayer.this.eventHandler.obtainMessage(MSG_STOPPED).sendToTarget();
                // Without releaseWhenDone and without a release request, the track and buffer are
                // kept so rePlay can start a new thread on them.
                if (!PcmAudioPlayer.this.releaseWhenDone && PcmAudioPlayer.this.state != 8) {
                    LogUtil.d("PcmPlayer", Thread.currentThread().getName() + " exit !!! ");
                } else {
                    LogUtil.d("PcmPlayer", "internal release");
                    PcmAudioPlayer.this.releaseResources(false);
                    LogUtil.d("PcmPlayer", Thread.currentThread().getName() + " exit !!! ");
                }

            }

        }
    };
    /**
     * Java fills it with zero bytes; it is static, so all instances share it, and each initTrack
     * replaces it with an array of that track's minimum buffer size.
     */
    private static byte[] sharedBuffer = new byte[1280];
    private AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            // -1 and -2 are permanent and transient loss and pause with that reason; 1 and 2 are
            // gain and transient gain and resume; other values, such as -3 (may duck), are
            // ignored.
            if (focusChange != -1 && focusChange != -2) {
                if (focusChange == 1 || focusChange == 2) {
                    LogUtil.d("PcmPlayer", "gain audio focus | " + focusChange);
                    PcmAudioPlayer.this.resume();
                }
            } else {
                LogUtil.d("PcmPlayer", "loss audio focus | " + focusChange);
                PcmAudioPlayer.this.pauseWithReason(focusChange);
            }

        }
    };
    /**
     * Runs on eventHandler's looper, so listener callbacks never run on the play thread; with no
     * listener set, messages are dropped.
     */
    private Handler.Callback eventCallback = new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            if (PcmAudioPlayer.this.listener != null) {
                switch(msg.what) {
                case MSG_START:
                    PcmAudioPlayer.this.listener.onStart();
                    break;
                case MSG_ERROR:
                    PcmAudioPlayer.this.listener.onError(msg.arg1, (String)msg.obj);
                    break;
                case MSG_PAUSE:
                    PcmAudioPlayer.this.listener.onPause();
                    break;
                case MSG_RESUME:
                    PcmAudioPlayer.this.listener.onResume();
                    break;
                case MSG_STOPPED:
                    PcmAudioPlayer.this.listener.onStopped();
                    break;
                case MSG_PROGRESS:
                    if (msg.obj != null) {
                        AudioFrame frameInfo = (AudioFrame)msg.obj;
                        PcmAudioPlayer.this.listener.playProgress(frameInfo.mPercent, frameInfo.mStartTextIndex, frameInfo.mEndTextIndex, msg.arg1);
                    }
                }
            }

            return false;
        }
    };

    static byte[] getSharedBuffer() {
        return sharedBuffer;
    }

    /**
     * Only a playing or buffering player pauses; the state becomes 3, and the play thread
     * completes the pause in waitWhilePaused. Pausing the track here stops output without waiting
     * for the thread.
     */
    private synchronized void pauseWithReason(int reason) {
        if (this.isPlayingState()) {
            this.pauseReason = reason;
            this.setState(3);
            if (this.audioTrack != null && this.isTrackReady()) {
                this.audioTrack.pause();
            }
        }

    }

    @Override
    public boolean isPlaying() {
        return isPlayingState();
    }

    private boolean isPlayingState() {
        return this.state == 5 || this.state == 6;
    }

    /**
     * A state of 1 is AudioTrack.STATE_INITIALIZED; callers check it before pause, stop or release
     * on the track.
     */
    private boolean isTrackReady() {
        if (this.audioTrack == null) {
            return false;
        } else {
            return this.audioTrack.getState() == 1;
        }
    }

    /**
     * True when everything has been read or the whole buffer is smaller than minBufferBytes.
     * Example: with a minimum of 16000 bytes, size 12000 and position 4000 give true even though
     * 8000 bytes remain.
     */
    private boolean needsMoreData() {
        int totalSize = this.sourceBuffer.getSize();
        return this.sourceBuffer.getPosition() >= totalSize || totalSize < this.minBufferBytes;
    }

    /**
     * Focus-change callbacks are delivered on eventHandler's looper, the same thread that calls
     * the listener.
     */
    private AudioFocusRequest getFocusRequest() {
        if (this.focusRequest == null) {
            // The request is cached because
            // abandonAudioFocusRequest has to be given the same request object that was used to
            // gain focus.
            this.focusRequest = (new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)).setAudioAttributes(this.audioAttributes).setOnAudioFocusChangeListener(this.focusListener, this.eventHandler).build();
        }

        return this.focusRequest;
    }

    /**
     * While buffering, writing starts once minBufferBytes are unread or the source stops
     * buffering; while playing, any unread byte is enough. Example: with a minimum of 16000, size
     * 20000 and position 10000 leave 10000 pending, so a buffering player keeps waiting.
     */
    private boolean hasDataToWrite() {
        int totalSize = this.sourceBuffer.getSize();
        int pos = this.sourceBuffer.getPosition();
        boolean canWrite = true;
        if (this.state == 6) {
            canWrite = totalSize - pos >= this.minBufferBytes || !this.sourceBuffer.isBuffering();
        } else if (this.state == 5) {
            canWrite = pos < totalSize;
        } else {
            canWrite = false;
        }

        return canWrite;
    }

    /**
     * Only switches between playing and buffering, and the same state returns true without
     * locking. Any other target, or a state that another thread has set to pause, stop or release,
     * returns false, so the loop never overrides those requests.
     */
    private boolean trySetState(int state) {
        if (this.state == state) {
            return true;
        } else {
            synchronized(this) {
                if ((state != 5 || this.state != 6) && (state != 6 || this.state != 5)) {
                    return false;
                }

                this.state = state;
                return true;
            }
        }
    }

    /**
     * Also restarts a track left paused by pauseWithReason or stopped by stop.
     */
    private void startTrack() {
        if (this.audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
            this.audioTrack.play();
        }

    }

    /**
     * getMinBufferSize returns -1 (ERROR) or -2 (ERROR_BAD_VALUE) for a format it cannot use; that
     * case is thrown as IllegalArgumentException and reported as error 100. The track is built
     * only once, so a rePlay thread reuses it.
     */
    private synchronized void initTrack() throws IllegalArgumentException, IOException {
        int channelConfig = this.toChannelMask(this.channelCount);
        int audioFormat = this.toEncoding(this.bitDepth);
        int bufferSize = AudioTrack.getMinBufferSize(this.sampleRate, channelConfig, audioFormat);
        if (bufferSize != -2 && bufferSize != -1) {
            this.frameBufferSize = bufferSize;
            this.frameBuffer = new byte[bufferSize];
            sharedBuffer = new byte[bufferSize];
            if (this.audioTrack == null) {
                if (this.audioAttributes == null) {
                    this.audioAttributes = (new AudioAttributes.Builder()).setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
                }

                AudioFormat audioFormatObj = (new AudioFormat.Builder()).setEncoding(this.toEncoding(this.bitDepth)).setSampleRate(this.sampleRate).setChannelMask(this.toChannelMask(this.channelCount)).build();
                this.audioTrack = new AudioTrack(this.audioAttributes, audioFormatObj, bufferSize, AudioTrack.MODE_STREAM, AudioManager.AUDIO_SESSION_ID_GENERATE);
                this.audioTrack.setVolume(this.volume);
            }

            LogUtil.i("PcmPlayer", " bufferSize = " + bufferSize + " frameBufferSize = " + this.frameBufferSize + " minBuffer = " + this.minBufferBytes);
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Returns the bytes for one track write: a copy of what was read, or the effect's output,
     * whose length can differ from the raw count.
     */
    private byte[] readAudio() throws IOException, InterruptedException {
        int readCount = this.sourceBuffer.read(this.frameBuffer);
        byte[] result;
        if (this.effect != null) {
            // At end of stream, the new read is processed and flush then drains whatever the
            // effect still holds.
            if (this.isEndOfStream()) {
                LogUtil.d("PcmPlayer", "effect flush");
                byte[] processed = readCount > 0 ? this.effect.processByte(this.frameBuffer, readCount) : new byte[0];
                byte[] flushed = this.effect.flush();
                // The result is the processed bytes followed by the flushed bytes; for example,
                // 300 processed and 100 flushed give a 400-byte array.
                result = Arrays.copyOf(processed, processed.length + flushed.length);
                System.arraycopy(flushed, 0, result, processed.length, flushed.length);
            } else {
                result = this.effect.processByte(this.frameBuffer, readCount);
            }
        } else {
            result = Arrays.copyOf(this.frameBuffer, readCount);
        }

        return result;
    }

    /**
     * True only once the source has stopped buffering and its position has reached its size.
     */
    private boolean isEndOfStream() {
        return !this.sourceBuffer.isBuffering() && this.sourceBuffer.getSize() <= this.sourceBuffer.getPosition();
    }

    // Moves the read position back by the bytes the track did not accept
    private void fixPosition(int dataLength, int writeResult) {
        // Example: 4096 bytes offered and 3000 taken move the position back by 1096, so those
        // bytes are read again; a negative error result leaves the position unchanged.
        if (writeResult >= 0 && writeResult < dataLength) {
            int oldPos = this.sourceBuffer.getPosition();
            int newPos = oldPos - (dataLength - writeResult);
            this.sourceBuffer.setPosition(newPos);
            LogUtil.d("PcmPlayer", "fixPosition from " + oldPos + " to " + newPos);
        }

    }

    /**
     * "audio" is Context.AUDIO_SERVICE; API 26+ uses the cached AudioFocusRequest, and older
     * levels use the listener with STREAM_MUSIC. The result is not checked, so playback goes on
     * even if focus is denied.
     */
    private void requestAudioFocus() {
        if (this.handleAudioFocus && this.context != null) {
            AudioManager audioManager = (AudioManager)this.context.getSystemService("audio");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                audioManager.requestAudioFocus(this.getFocusRequest());
            } else {
                audioManager.requestAudioFocus(this.focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            }
        }

    }

    /**
     * The same cached request object on API 26+, or the same listener on older levels, identifies
     * which focus request to drop.
     */
    private void abandonAudioFocus() {
        if (this.handleAudioFocus && this.context != null) {
            AudioManager audioManager = (AudioManager)this.context.getSystemService("audio");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                audioManager.abandonAudioFocusRequest(this.getFocusRequest());
            } else {
                audioManager.abandonAudioFocus(this.focusListener);
            }
        }

    }

    /**
     * Any depth other than 8 is played as 16-bit.
     */
    private int toEncoding(int bitDepth) {
        return bitDepth == BITS_PER_SAMPLE_8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
    }

    private int toChannelMask(int channelCount) {
        int result;
        if (channelCount == CHANNEL_MONO) {
            // Other counts fall back to mono.
            result = AudioFormat.CHANNEL_OUT_MONO;
        } else if (channelCount == CHANNEL_STEREO) {
            result = AudioFormat.CHANNEL_OUT_STEREO;
        } else {
            result = AudioFormat.CHANNEL_OUT_MONO;
        }

        return result;
    }

    // Blocks the play thread until resume, stop or release wakes it
    private void waitWhilePaused() {
        // State is checked for 3 again under the lock because resume, stop or release may have
        // changed it after the loop's check. wait releases the monitor so those methods can change
        // the state and call notifyAll; after waking, a stop or release skips the resume steps,
        // and the loop then exits.
        synchronized(this) {
            try {
                if (this.state == 3) {
                    this.state = 4;
                    LogUtil.d("PcmPlayer", "PcmPlayer paused");
                    this.audioTrack.pause();
                    if (this.pauseReason == -1) {
                        this.abandonAudioFocus();
                    }

                    this.eventHandler.obtainMessage(MSG_PAUSE).sendToTarget();
                    this.wait();
                    if (!this.isStoppedOrReleasing()) {
                        if (this.pauseReason == -1) {
                            this.requestAudioFocus();
                        }

                        this.startTrack();
                        LogUtil.d("PcmPlayer", "PcmPlayer resume");
                        this.eventHandler.obtainMessage(MSG_RESUME).sendToTarget();
                    }
                }
            } catch (InterruptedException interrupted) {
                LogUtil.e("PcmPlayer", interrupted.getMessage());
            }

        }
    }

    /**
     * Moves releasing to released or stopping to stopped; true tells the loop to leave.
     */
    private boolean advanceStop() {
        if (this.state == 7) {
            this.state = 8;
            return true;
        } else if (this.state == 1) {
            this.state = 2;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Source-retained marker for parameters and fields; it has no members and is not kept in class
     * files.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.PARAMETER, ElementType.FIELD})
    public @interface MemberMarker {
    }

    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.PARAMETER, ElementType.FIELD})
    public @interface ArgMarker {
    }

    /**
     * Read without the lock; volatile makes the latest write visible.
     */
    public int getState() {
        return this.state;
    }

    /**
     * Bypasses setState, which refuses to leave the stop states; rePlay uses it to bring a stopped
     * player back.
     */
    private void setPlayingState() {
        this.state = 5;
    }

    private boolean isStoppedOrReleasing() {
        return this.state == 8 || this.state == 2 || this.state == 1 || this.state == 7;
    }

    /**
     * Callers change the state first, so the thread woken in waitWhilePaused sees the new value.
     */
    private void wakeWaiters() {
        synchronized(this) {
            this.notifyAll();
        }
    }

    /**
     * Checked twice, the second time under the lock. Once the state is stopping, stopped,
     * releasing or released, every change is refused: for example, the loop's setState(1) after a
     * release has set 7 leaves 7 in place.
     */
    private void setState(int next) {
        if (this.state != next) {
            synchronized(this) {
                if (this.state != next) {
                    if (this.isStoppedOrReleasing()) {
                        return;
                    }

                    int pre = this.state;
                    this.state = next;
                    LogUtil.d("PcmPlayer", "State  ：" + pre + " changed to " + this.state);
                }
            }
        }

    }

    public PcmAudioPlayer(Context context) {
        this(context, true, (Looper)null);
    }

    public PcmAudioPlayer(Context context, boolean handleAudioFocus) {
        this(context, handleAudioFocus, (Looper)null);
    }

    public PcmAudioPlayer(Context context, Looper looper) {
        this(context, true, looper);
    }

    /**
     * Defaults are 16000 Hz, mono, 16-bit and a 500 ms minimum, which is 16000 bytes, with default
     * attributes built later in initTrack.
     */
    public PcmAudioPlayer(Context context, boolean handleAudioFocus, Looper looper) {
        this(context, 16000, 1, 16, handleAudioFocus, 500, (AudioAttributes)null, looper);
    }

    /**
     * The format fields are set before msToBytes, which reads them. Without a looper, a private
     * HandlerThread delivers events, and releaseResources quits it; a looper passed in is never
     * quit here.
     */
    public PcmAudioPlayer(Context context, int sampleRate, int channelCount, int bitDepth, boolean handleAudioFocus, int minBufferMs, AudioAttributes audioAttributes, Looper looper) {
        this.context = context;
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.audioAttributes = audioAttributes;
        this.bitDepth = bitDepth;
        this.handleAudioFocus = handleAudioFocus;
        this.minBufferBytes = this.msToBytes(minBufferMs);
        if (looper == null) {
            this.handlerThread = new HandlerThread("PcmPlayer_EventHandler");
            this.handlerThread.start();
            this.eventHandler = new Handler(this.handlerThread.getLooper(), this.eventCallback);
        } else {
            this.eventHandler = new Handler(looper, this.eventCallback);
        }

    }

    /**
     * Converted with the current format; the next hasDataToWrite or needsMoreData check uses the
     * new value.
     */
    public synchronized void setMinBufferMillis(int minBufferMs) {
        this.minBufferBytes = this.msToBytes(minBufferMs);
    }

    /**
     * Example: 500 ms at 16000 Hz, 16-bit mono gives 0.5 × 16000 × 2 × 1 = 16000 bytes; bitDepth/8
     * is integer division.
     */
    private int msToBytes(int ms) {
        double seconds = (double)ms / 1000.0D;
        return (int)(seconds * (double)this.sampleRate * (double)(this.bitDepth / 8) * (double)this.channelCount);
    }

    /**
     * The listener and releaseWhenDone are stored even when the call fails. It returns false for a
     * null buffer, a stopped or releasing player, or a thread that already exists, so one player
     * plays one buffer.
     */
    public synchronized boolean startPlayback(IBuffer buffer, AudioPlayerListener listener, boolean releaseWhenDone) {
        this.listener = listener;
        this.releaseWhenDone = releaseWhenDone;
        if (buffer == null) {
            return false;
        } else if (this.isStoppedOrReleasing()) {
            return false;
        } else if (this.playThread == null) {
            this.sourceBuffer = buffer;
            this.playThread = new Thread(this.playLoop);
            this.playThread.setPriority(Thread.MAX_PRIORITY);
            this.playThread.setName("PcmPlayer_Thread_" + this.playThread.hashCode());
            this.playThread.start();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Playback started this way frees its resources when the thread exits.
     */
    public synchronized boolean play(IBuffer buffer, AudioPlayerListener listener) {
        return this.startPlayback(buffer, listener, true);
    }

    /**
     * Restarts the same buffer from its start by reset. It needs a non-empty buffer and a player
     * that isFinished does not rule out, and each state takes its own path.
     */
    public synchronized boolean rePlay() {
        if (this.sourceBuffer != null && this.sourceBuffer.getSize() != 0) {
            if (this.isFinished()) {
                return false;
            } else if (this.isPlayingState()) {
                this.sourceBuffer.reset();
                return true;
            } else if (this.state == 4) {
                this.sourceBuffer.reset();
                this.resume();
                return true;
            } else if (this.state == 3) {
                // The thread has not paused yet, so setting playing makes it skip the pause;
                // startTrack restarts the track that pauseWithReason paused.
                this.setState(5);
                this.sourceBuffer.reset();
                return true;
            } else if (this.state == 2) {
                // The old thread has exited, so the state is set directly and a new thread runs
                // the same loop with the existing track.
                this.setPlayingState();
                this.sourceBuffer.reset();
                this.playThread = new Thread(this.playLoop);
                this.playThread.setPriority(10);
                this.playThread.setName("PcmPlayer_Replay_Thread_" + this.playThread.hashCode());
                this.playThread.start();
                return true;
            } else if (this.state == 1) {
                // The thread has not yet reached advanceStop, which needs this lock, so switching
                // back to playing keeps it running.
                this.setPlayingState();
                this.sourceBuffer.reset();
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * A paused thread is woken so it reaches advanceStop, and the track is stopped so output ends
     * at once.
     */
    public synchronized void stop() {
        if (!this.isStoppedOrReleasing()) {
            LogUtil.i("PcmPlayer", "stop state = " + this.state);
            int pre = this.state;
            this.setState(1);
            if (pre == 4) {
                this.wakeWaiters();
            }

            if (this.audioTrack != null && this.isTrackReady()) {
                this.audioTrack.stop();
            }
        }

    }

    /**
     * From 3 the thread is not waiting yet, so changing the state is enough; only from 4 does it
     * need waking.
     */
    public synchronized void resume() {
        LogUtil.i("PcmPlayer", "resume state = " + this.state);
        int pre = this.state;
        if (pre == 4 || pre == 3) {
            this.setState(5);
            if (pre == 4) {
                this.wakeWaiters();
            }
        }

    }

    /**
     * Reason -1 makes the paused thread abandon focus and request it again on resume.
     */
    public synchronized void pause() {
        LogUtil.i("PcmPlayer", "pause state = " + this.state);
        this.pauseWithReason(-1);
    }

    /**
     * Does nothing once isFinished is true. An active player moves to releasing and the play
     * thread's exit frees everything, while a player that has already stopped is freed on the
     * calling thread.
     */
    public synchronized void release() {
        LogUtil.i("PcmPlayer", "release state = " + this.state);
        if (!this.isFinished()) {
            if (!this.isStoppedOrReleasing()) {
                int pre = this.state;
                this.setState(7);
                if (pre == 4) {
                    this.wakeWaiters();
                }

                if (this.audioTrack != null && this.isTrackReady()) {
                    this.audioTrack.stop();
                }
            } else if (this.state == 1 && this.playThread != null && this.playThread.isAlive()) {
                // Set directly because setState refuses to leave stopping; advanceStop then moves
                // it to 8, and the exit path frees the resources.
                this.state = 7;
            } else if (this.isStoppedOrReleasing()) {
                this.releaseResources(true);
            }

        }
    }

    /**
     * Before the play thread creates the track, the call has no effect and the stored value is
     * kept.
     */
    public synchronized void setVolume(float volume) {
        if (this.audioTrack != null) {
            this.volume = volume;
            this.audioTrack.setVolume(volume);
        }

    }

    /**
     * Consulted on every readAudio, so a new effect applies from the next read.
     */
    public synchronized void setEffect(IEffect effect) {
        this.effect = effect;
    }

    /**
     * With no effect set, a SoundTouchEffect is created for the current format; otherwise the
     * existing effect's speed changes.
     */
    public void setSpeed(float speed) {
        if (this.effect == null) {
            this.effect = new SoundTouchEffect(this.sampleRate, this.channelCount, this.bitDepth);
        }

        this.effect.setSpeed(speed);
    }

    /**
     * True when released or releasing, or when stopped or stopping with releaseWhenDone, since the
     * play thread frees resources in that case.
     */
    private boolean isFinished() {
        boolean bRelease = this.state == 8 || this.state == 7;
        boolean bStop = this.state == 2 && this.releaseWhenDone || this.state == 1 && this.releaseWhenDone;
        return bRelease || bStop;
    }

    /**
     * Frees the track only if it is initialized, then the buffer and the private handler thread,
     * and clears the references; userRelease only selects the log message.
     */
    private synchronized void releaseResources(boolean userRelease) {
        if (this.audioTrack != null && this.isTrackReady()) {
            this.audioTrack.release();
            this.audioTrack = null;
        }

        if (this.sourceBuffer != null) {
            this.sourceBuffer.release();
            this.sourceBuffer = null;
        }

        if (this.handlerThread != null) {
            // quitSafely still delivers messages already queued, such as MSG_STOPPED, before the
            // looper ends.
            this.handlerThread.quitSafely();
            this.handlerThread = null;
        }

        this.playThread = null;
        this.context = null;
        this.frameBuffer = null;
        if (userRelease) {
            LogUtil.d("PcmPlayer", "user call release");
        } else {
            LogUtil.d("PcmPlayer", "play thread call release");
        }

    }
}
