/*
 * Supplies the fixed pair of dialog hosts through IHostSelector: AISPEECH_HOST is the default,
 * AISPEECH_ALI_HOST the backup, and hosts() lists them in that order.
 */
package com.vivo.speechsdk.module.asronline.network;

import com.vivo.speechsdk.module.api.net.IHostSelector;

import java.util.ArrayList;
import java.util.List;

public class AispeechHostSelector implements IHostSelector {

    public static final String AISPEECH_HOST = "dialog.voice.example";
    public static final String AISPEECH_ALI_HOST = "dialog-ali.voice.example";

    /**
     * AISPEECH_URL is the base address AsrProtocol.buildWsUrl uses for short connections when the
     * bundle has no key_ws_host.
     */
    public static final String AISPEECH_URL = "wss://"+AISPEECH_HOST+"/asr/v2";
    public static final String AISPEECH_ALI_URL = "wss://"+AISPEECH_ALI_HOST+"/asr/v2";

    @Override
    public List<String> hosts() {
        List<String> hosts = new ArrayList<>();
        hosts.add(AISPEECH_HOST);
        hosts.add(AISPEECH_ALI_HOST);
        return hosts;
    }

    @Override
    public String backupHost() {
        return AISPEECH_ALI_HOST;
    }

    @Override
    public String defaultHost() {
        return AISPEECH_HOST;
    }
}
