package com.vivo.speechsdk.module.api.player;

public class AudioHelper {
}
