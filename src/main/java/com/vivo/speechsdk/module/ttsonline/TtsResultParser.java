package com.vivo.speechsdk.module.ttsonline;

import android.util.Base64;

import com.vivo.speechsdk.module.api.IParser;
import com.vivo.speechsdk.module.api.tts.TtsResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a TTS result packet {"status", "progress", "bpos", "epos", "audio" (base64)}; null for
 * text that is not such JSON.
 */
public class TtsResultParser implements IParser<TtsResult> {

    @Override
    public TtsResult prase(String text, boolean isLast) {
        if (text == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            TtsResult result = new TtsResult();
            result.mStatus = json.optInt("status", isLast ? 2 : 1);
            result.mProgress = json.optInt("progress");
            result.mBeginPos = json.optInt("bpos");
            result.mEndPos = json.optInt("epos");
            String audio = json.optString("audio", null);
            result.mAudio = audio == null ? null : Base64.decode(audio, Base64.DEFAULT);
            return result;
        } catch (JSONException | IllegalArgumentException e) {
            return null;
        }
    }
}
