package com.vivo.agent.asr.tts;

import android.content.Context;
import android.util.SparseArray;

/**
 * Holds at most one TTS engine per process type (1 online, 2 offline).
 */
public class TtsFactory {

    private static final SparseArray<BaseTtsEngine> ENGINES = new SparseArray<>();

    /** Builds the engine of the type and starts its init; the listener gets the result. */
    public static synchronized BaseTtsEngine buildTtsEngine(Context context, int type,
                                                            ISynthesiseInitListener listener) {
        BaseTtsEngine engine = new BaseTtsEngine(context, type);
        ENGINES.put(type, engine);
        engine.init(listener);
        return engine;
    }

    public static synchronized BaseTtsEngine findTtsEngine(int type) {
        return ENGINES.get(type);
    }

    public static synchronized void destroyEngine(int type) {
        BaseTtsEngine engine = ENGINES.get(type);
        if (engine != null) {
            ENGINES.remove(type);
            engine.destroy();
        }
    }
}
