package com.vivo.speechsdk.module.api.session;

public class HotwordInfo {
}
