package com.vivo.speechsdk.module.api.tts;

public class AudioInfo {
}
