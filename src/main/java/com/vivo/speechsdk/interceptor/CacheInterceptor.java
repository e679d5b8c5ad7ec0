/*
 * Separates incoming audio from downstream work by queuing it and draining it on a pooled worker
 * thread. EVENT_PREPARE initialises the optional volume calculator, reads recording settings from
 * extras and starts the worker. EVENT_DATA and EVENT_STOP are only queued, while other events go
 * down the chain at once. For each chunk the worker dispatches one copy as EVENT_DATA, computes a
 * volume from another for message 108, and passes the chunk to the session manager. On the stop
 * marker it dispatches EVENT_STOP and sends 107 with 8. The lock-guarded released flag keeps the
 * worker off the calculator once cancel or release has destroyed it.
 */
package com.vivo.speechsdk.interceptor;

import android.media.AudioFormat;

import com.vivo.speechsdk.common.module.ModuleManager;
import com.vivo.speechsdk.common.thread.DefaultThreadCachePool;
import com.vivo.speechsdk.common.utils.LogUtil;
import com.vivo.speechsdk.module.api.session.ISessionFactory;
import com.vivo.speechsdk.module.api.session.ISessionManager;
import com.vivo.speechsdk.module.api.volume.IVolumeCalculater;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

public class CacheInterceptor extends BaseInterceptor {

    private static final String TAG3 = "CacheInterceptor";
    private boolean innerRecord = true;
    /**
     * Sentinel matched by content with Arrays.equals, not by reference, so any array holding these
     * four bytes ends the worker loop.
     */
    private static final byte[] STOP_MARKER = "STOP".getBytes();
    /**
     * Cleared after the first chunk, so dispatchStart(103) fires once per instance when recording
     * is external.
     */
    private boolean firstData = true;

    private boolean released = false;
    private IVolumeCalculater volumeCalculater;
    private ISessionManager sessionManager;
    private boolean vadMode = false;
    private int channelConfig = AudioFormat.CHANNEL_IN_MONO;

    private LinkedBlockingQueue<byte[]> queue;


    /**
     * The volume service is fetched only when volumeEnabled; vadMode picks the VAD or ASR session
     * manager and, in the worker, session type 1 or 3.
     */
    public CacheInterceptor(boolean volumeEnabled, boolean vadMode) {
        this.vadMode = vadMode;
        if (volumeEnabled) {
            volumeCalculater = (IVolumeCalculater) ModuleManager.getInstance().getService("Volume", extras);
        }
        ISessionFactory factory = (ISessionFactory) ModuleManager.getInstance().getFactory("Session");
        if (factory != null) {
            sessionManager = vadMode ? factory.getVADSessionManager() : factory.getASRSessionManager();
        }
        queue = new LinkedBlockingQueue<>();
    }

    private void dispatchSession(int sessionType, int audioState, int channelConfig, Object param) {
        if (sessionManager != null) {
            sessionManager.event(sessionType, audioState, channelConfig, param);
        }
    }

    @Override
    public void onProcess(int event, byte[] data, int arg1, int arg2) {
        switch (event) {
            case InterceptorEvent.EVENT_PREPARE:
                if (volumeCalculater != null) {
                    // A nonzero init result drops the calculator, so every later chunk reports
                    // volume 0.
                    if (volumeCalculater.init() != 0) {
                        volumeCalculater = null;
                    }
                }

                // Reset under the lock so a prepared-again instance computes volume again after an
                // earlier cancel or release.
                synchronized (this) {
                    released = false;
                }
                innerRecord = extras.getBoolean("key_inner_record", true);
                channelConfig = extras.getInt("key_channel_config");

                // Each EVENT_PREPARE submits a new run of the worker to the shared pool.
                DefaultThreadCachePool.getInstance().execute(cacheThread);
                break;
            case InterceptorEvent.EVENT_DATA:
                queue.offer(data);
                break;
            case InterceptorEvent.EVENT_STOP:
                queue.offer(STOP_MARKER);
                break;

            case InterceptorEvent.EVENT_CANCEL:
            case InterceptorEvent.EVENT_RELEASE:
                synchronized (this) {
                    // The released flag lets destroy run only once across cancel and release, and
                    // under the same lock the worker uses to calculate.
                    if (volumeCalculater != null && !released) {
                        volumeCalculater.destroy();
                    }
                    released = true;
                }
                // Unprocessed audio is dropped before the marker goes in, so the worker meets the
                // marker next and stops.
                queue.clear();
                queue.offer(STOP_MARKER);
                break;
            default:
                break;
        }


        // Data and stop are held back here; the worker dispatches them itself, so EVENT_STOP
        // reaches the chain only after all queued audio.
        if (InterceptorEvent.EVENT_DATA != event && InterceptorEvent.EVENT_STOP != event) {
            continueChain(event, data, arg1, arg2);
        }

    }


    private Runnable cacheThread = new Runnable() {

        @Override
        public void run() {
            Thread.currentThread().setName("Cache_Thread");
            LogUtil.d(TAG3, "CacheInterceptor thread begin ");
            try {
                while (true) {
                    // take blocks until a chunk or the stop marker arrives.
                    byte[] data = queue.take();
                    if (data == null || Arrays.equals(STOP_MARKER, data)) {
                        break;
                    }
                    // When recording is not internal, 103 is sent before the first chunk and 104
                    // after the loop ends.
                    if (!innerRecord && firstData) {
                        firstData = false;
                        dispatchStart(103);
                    }

                    // Separate copies mean downstream consumers and the volume message each get
                    // their own buffer, apart from the array given to the session manager.
                    byte[] encodeData = new byte[data.length];
                    System.arraycopy(data, 0, encodeData, 0, data.length);
                    dispatch(InterceptorEvent.EVENT_DATA, encodeData);

                    byte[] volumeData = new byte[data.length];
                    System.arraycopy(data, 0, volumeData, 0, data.length);
                    int volume = 0;
                    synchronized (CacheInterceptor.this) {
                        if (volumeCalculater != null && !released) {
                            volume = volumeCalculater.calculate(volumeData, volumeData.length);
                        }
                    }
                    sendMessage(108, volume, 0, volumeData);

                    dispatchSession(vadMode ? 1 : 3, 1, channelConfig, data);

                }
            } catch (Exception e) {
                // Any exception, including an interrupt during take, ends the loop but still
                // reaches the EVENT_STOP dispatch and the 107 message below.
                LogUtil.e(TAG3, "", e);
            }

            dispatch(InterceptorEvent.EVENT_STOP, null);
            if (!innerRecord) {
                dispatchStart(104);
            }
            sendWithArg(107, 8);
            LogUtil.d(TAG3, "CacheInterceptor thread end !!! ");
        }
    };
}
