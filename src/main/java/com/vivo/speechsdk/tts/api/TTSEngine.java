package com.vivo.speechsdk.tts.api;

public class TTSEngine {
}
