/*
 * Online engine variant without app-id memory: applyAppId returns requests untouched, and
 * construction turns scene switching off again.
 */
package com.vivo.agent.report;

import com.vivo.agent.speech.RecognizeParam;
import com.vivo.agent.speech.SpeechManager;

public class OfflineVoiceEngine extends OnlineVoiceEngine {

    public OfflineVoiceEngine(int flags, SmartVoiceManager session) {
        super(flags, session);
        SpeechManager.getInstance().setSceneSwitchEnabled(false);
    }

    @Override
    protected RecognizeParam applyAppId(RecognizeParam param) {
        return param;
    }

}
