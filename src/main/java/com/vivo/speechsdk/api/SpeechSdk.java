package com.vivo.speechsdk.api;

public class SpeechSdk {
}
