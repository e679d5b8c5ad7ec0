package com.vivo.speechsdk.module.api.volume;

public interface IVolumeCalculater {
}
