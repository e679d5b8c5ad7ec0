package com.vivo.speechsdk.asr.api;

public class ASREngine {
}
