/*
 * Estimates the total audio byte size for a text by learning a bytes-per-character ratio for each
 * combination of sample rate, speaker and speed. The ratio is stored as "characters|bytes" in a
 * static map shared by all instances and persisted with SpUtil. The constructor loads it,
 * calculate fills AudioInfo's total length from it or by extrapolation, and saveCache folds each
 * finished text back into it.
 */
package com.vivo.speechsdk.synthesis;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.speechsdk.common.utils.LogUtil;
import com.vivo.speechsdk.common.utils.SpUtil;
import com.vivo.speechsdk.common.utils.StringUtils;
import com.vivo.speechsdk.module.api.tts.AudioInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class TotalByteCalculator {
    private static final String TAG = "TotalByteCalculator";

    private static final int MIN_FRAME_INTERVAL_MS = 1000;
    private static final String PUNCTUATION_REGEX = "[。；;!！?？…“”（）]";
    private static final int MAX_CACHED_WORDS = 10000;
    private static final Pattern PUNCTUATION_PATTERN = Pattern.compile(PUNCTUATION_REGEX);
    private boolean finished = false;
    private int receivedBytes = 0;
    private long startTime;
    private int charsPerFrame;
    private int lastEndPos = 0;
    private String text;
    private String cacheKey;
    private String cacheValue;
    private int cachedWordCount;
    private int cachedFrameCount;
    private boolean needsCache = true;
    /**
     * Static, so a ratio learned by one instance is visible to the next without reading SpUtil
     * again.
     */
    private static final Map<String, String> cacheMap = new HashMap<>();

    public TotalByteCalculator(Bundle params, String text) {
        // Punctuation and line breaks are removed and whitespace runs collapsed, so only spoken
        // characters are counted. An empty result becomes "." to keep text.length() at least 1 for
        // the divisions below.
        text = text.replaceAll(PUNCTUATION_REGEX, "");
        text = text.replaceAll("\r", "").replaceAll("\n", "").replaceAll("\\s+", " ");
        if (TextUtils.isEmpty(text)) {
            text = ".";
        }
        this.text = text;
        String speaker = params.getString("key_speaker");
        int speed = params.getInt("key_speed");
        int sampleRate = params.getInt("key_sample_rate");
        cacheKey = buildCacheKey(sampleRate, speaker, speed);

        if (cacheMap.containsKey(cacheKey)) {
            cacheValue = cacheMap.get(cacheKey);
        } else {
            cacheValue = SpUtil.getInstance().get(cacheKey, "");
            if (!TextUtils.isEmpty(cacheValue)) {
                cacheMap.put(cacheKey, cacheValue);
            }
        }

        parseCache(cacheValue);
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Called once per audio frame; the first call starts the clock used for extrapolation.
     */
    public int calculate(AudioInfo audioInfo) {
        if (receivedBytes == 0) {
            startTime = SystemClock.elapsedRealtime();
        }
        receivedBytes += audioInfo.mFrameLength;
        // Order of preference: a total supplied by the source, then a final frame with status 2 or
        // 3, then a known ratio, then extrapolation.
        if (audioInfo.mTotalFrameLength != 0) {
            if (needsCache) {
                needsCache = false;
                saveCache(audioInfo.mTotalFrameLength);
                finished = true;
            }
        } else if (audioInfo.mStatus == 2 || audioInfo.mStatus == 3) {
            finished = true;
            saveCache(receivedBytes);
            audioInfo.mTotalFrameLength = receivedBytes;
        } else if (charsPerFrame > 0) {
            if (needsCache) {
                needsCache = false;
                // Example: a ratio of 3200 and 10 characters give an estimated total of 32000
                // bytes, set on the first frame only.
                audioInfo.mTotalFrameLength = charsPerFrame * text.length();
                finished = false;
            }

        } else  {
            // Another instance may have saved a ratio since this one was constructed.
            if (cacheMap.containsKey(cacheKey)) {
                parseCache(cacheMap.get(cacheKey));
            }


            if (charsPerFrame <= 0 ) {
                long interval = SystemClock.elapsedRealtime() - startTime;
                // Because lastEndPos starts at 0, an end position of 0 never triggers this, which
                // keeps the divisor non-zero. The first estimate also waits at least 1000 ms.
                if (lastEndPos != audioInfo.mEndPos && interval >= MIN_FRAME_INTERVAL_MS) {
                    lastEndPos = audioInfo.mEndPos;
                    // Example: 16000 bytes received at end position 5 of 20 characters give 16000
                    // / 0.25 = 64000 bytes, a progress of 25, and a ratio of 64000 divided by the
                    // text length.
                    audioInfo.mTotalFrameLength = (int) (receivedBytes / ((lastEndPos * 1.0) / audioInfo.mTotalTextLength));
                    if (receivedBytes >= audioInfo.mTotalFrameLength) {
                        audioInfo.mTotalFrameLength = audioInfo.mTotalFrameLength;
                        audioInfo.mProgress = 99;
                    } else {
                        audioInfo.mProgress = receivedBytes * 100 / audioInfo.mTotalFrameLength;
                    }
                    this.charsPerFrame = audioInfo.mTotalFrameLength / text.length();
                    needsCache = false;
                    finished = false;
                }
            }
        }
        return charsPerFrame;
    }

    private String buildCacheKey(int sampleRate, String speaker, int speed) {
        return StringUtils.concat(sampleRate, speaker, speed);
    }

    private void parseCache(String cacheValue) {
        if (!TextUtils.isEmpty(cacheValue)) {
            String[] countAndFrame = cacheValue.split("\\|");
            // Only a value with exactly two parts is used; each part must be an integer, or
            // parseInt throws.
            if (countAndFrame.length == 2) {
                cachedWordCount = Integer.parseInt(countAndFrame[0]);
                cachedFrameCount = Integer.parseInt(countAndFrame[1]);
                charsPerFrame = cachedFrameCount / cachedWordCount;
            }
        }
    }

    private void saveCache(int totalFrameByte) {
        if (cacheMap.containsKey(cacheKey)) {
            cacheValue = cacheMap.get(cacheKey);
            parseCache(cacheValue);
        }
        int writeCount = cachedWordCount + text.length();
        // Skips the save when the cache would exceed 10000 characters, or when this text's bytes
        // per character equal the current ratio and so add nothing.
        if (writeCount > MAX_CACHED_WORDS || totalFrameByte / text.length() == charsPerFrame) {
            return;
        }
        // Example: a cache of "100|320000" (ratio 3200) plus a 20-character text of 70000 bytes
        // gives "120|390000" and a ratio of 3250.
        cachedWordCount = writeCount;
        cachedFrameCount += totalFrameByte;
        charsPerFrame = cachedFrameCount / cachedWordCount;
        cacheValue = String.valueOf(cachedWordCount) + "|" + String.valueOf(cachedFrameCount);
        LogUtil.i(TAG, "save to sdcard key = " + cacheKey + " value = " + cacheValue + " word size = "+ charsPerFrame);
        cacheMap.put(cacheKey, cacheValue);
        SpUtil.getInstance().save(cacheKey, cacheValue);
    }
}
