/*
 * Supplies the ASR service hosts through IHostSelector: ASR_HOST is the default, ASR_ALI_HOST the
 * backup, and hosts() returns a new list in that order on each call.
 */
package com.vivo.speechsdk.module.asronline.network;

import com.vivo.speechsdk.module.api.net.IHostSelector;

import java.util.ArrayList;
import java.util.List;

public class AsrHostSelector implements IHostSelector {

    public static final String ASR_HOST = "asr-v2.voice.example";
    public static final String ASR_ALI_HOST = "asr-ali-v2.voice.example";

    /**
     * ASR_URL is the base address buildWsUrl uses for long connections when key_ws_host is absent.
     */
    public static final String ASR_URL = "wss://"+ASR_HOST+"/asr/v2";
    public static final String ASR_ALI_URL = "wss://"+ASR_ALI_HOST+"/asr/v2";

    @Override
    public List<String> hosts() {
        List<String> hosts = new ArrayList<>();
        hosts.add(ASR_HOST);
        hosts.add(ASR_ALI_HOST);
        return hosts;
    }

    @Override
    public String backupHost() {
        return ASR_ALI_HOST;
    }

    @Override
    public String defaultHost() {
        return ASR_HOST;
    }
}
