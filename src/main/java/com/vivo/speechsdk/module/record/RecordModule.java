/*
 * Builds recorder instances for the SDK's worker factory from Bundle settings. A nonzero source
 * type gives a FileRecorder that reads the configured path. Otherwise it builds an
 * AudioRecordRecorder, either a fresh auto-releasing one or, with caching enabled, one shared by
 * key. A key not yet cached first releases every cached recorder. The module is marked for lazy
 * loading.
 */
package com.vivo.speechsdk.module.record;

import android.os.Bundle;
import android.os.Looper;

import com.vivo.speechsdk.common.module.AbsModule;
import com.vivo.speechsdk.common.module.ModuleAnno;
import com.vivo.speechsdk.common.utils.LogUtil;
import com.vivo.speechsdk.module.api.record.IRecord;
import com.vivo.speechsdk.worker.Factory;
import com.vivo.speechsdk.worker.ObjectFactory;

import java.util.HashMap;
import java.util.Map;

@ModuleAnno(lazyLoad = true)
public class RecordModule extends AbsModule {

    private static final String TAG = "RecordModule";

    private Map<String, IRecord> recordCache = new HashMap<>();

    private final ObjectFactory<IRecord> factory = new ObjectFactory<IRecord>() {
        @Override
        public IRecord create(Bundle bundle, Looper looper) {
            // With inner recording turned off the factory returns null.
            if (bundle.getBoolean("key_inner_record", true)) {
                boolean enableCache = bundle.getBoolean("key_record_cache_enable", false);
                //非0为文件输入，0为麦克风录音
                if (bundle.getInt("key_source_type", 0) != 0) {
                    // The same key that holds the microphone source number is read here as the
                    // file path.
                    final String filePath = bundle
                            .getString("key_audio_source");
                    // A missing value gives 0, which FileRecorder treats as PCM.
                    final int audioSource = bundle.getInt("key_source_file_type");
                    final int sourceSampleRate = bundle
                            .getInt("key_sample_rate", 16000);
                    final int channelConfig = bundle
                            .getInt("key_channel_config", 16);
                    // 16 is Android's mono input mask; every other value counts as two channels.
                    // The bit depth is fixed at 16.
                    int channelCount = channelConfig == 16 ? 1 : 2;
                    return new FileRecorder(filePath, audioSource, sourceSampleRate,
                            channelCount, 16);
                } else {
                    final int audioSource = bundle
                            .getInt("key_audio_source", 1);
                    final int sampleRate = bundle
                            .getInt("key_sample_rate", 16000);
                    final int channelConfig = bundle
                            .getInt("key_channel_config", 16);
                    final int audioFormat = bundle
                            .getInt("key_audio_format", 2); //16bit PCM
                    final int sessionId = bundle.getInt("key_session_id", 0);
                    final boolean isBluetoothScoOn = bundle.getBoolean("key_bluetooth_sco_on", false);
                    if (!enableCache) {
                        // Uncached recorders release themselves after their first stop, so each
                        // request gets a fresh one.
                        return new AudioRecordRecorder(audioSource, sampleRate, channelConfig,
                                audioFormat, sessionId, true, isBluetoothScoOn);
                    } else {
                        // Parts are joined without separators. Example: source 1, 16000 Hz, config
                        // 16, format 2, session 0, SCO off give "1160001620false".
                        StringBuilder recordCacheKey = new StringBuilder();
                        recordCacheKey.append(String.valueOf(audioSource)).append(String.valueOf(sampleRate))
                                .append(String.valueOf(channelConfig)).append(String.valueOf(audioFormat)).append(String.valueOf(sessionId))
                                .append(String.valueOf(isBluetoothScoOn));
                        IRecord recorder = recordCache.get(recordCacheKey.toString());
                        // Cached recorders are built with autoRelease off, so they survive stop
                        // and can be reused.
                        if (recorder == null) {
                            //只保留一个录音实例
                            releaseAll();
                            recordCache.put(recordCacheKey.toString(), new AudioRecordRecorder(audioSource, sampleRate, channelConfig,
                                    audioFormat, sessionId, false, isBluetoothScoOn));
                            return recordCache.get(recordCacheKey.toString());
                        } else {
                            // A released or never-initialized recorder is replaced under the same
                            // key without releasing the others.
                            if (recorder.isInit()) {
                                LogUtil.i(TAG, "use record cache");
                                return recorder;
                            } else {
                                recordCache.put(recordCacheKey.toString(), new AudioRecordRecorder(audioSource, sampleRate, channelConfig,
                                        audioFormat, sessionId, false, isBluetoothScoOn));
                                return recordCache.get(recordCacheKey.toString());
                            }
                        }
                    }
                }
            }
            return null;
        }
    };

    @Override
    public <T extends Factory> T getFactory() {
        // Unchecked cast: callers must ask for a type the ObjectFactory fits.
        return (T) factory;
    }

    private void releaseAll() {
        for (Map.Entry<String, IRecord> entry : recordCache.entrySet()) {
            entry.getValue().release();
        }
    }
}
