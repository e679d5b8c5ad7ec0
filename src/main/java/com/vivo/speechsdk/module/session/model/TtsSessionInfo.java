package com.vivo.speechsdk.module.session.model;

public class TtsSessionInfo {
}
