package com.vivo.speechsdk.module.api.player;

public interface IBuffer {
}
