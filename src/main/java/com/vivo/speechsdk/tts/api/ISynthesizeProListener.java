package com.vivo.speechsdk.tts.api;

public interface ISynthesizeProListener {
}
