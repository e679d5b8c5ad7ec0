package com.vivo.speechsdk.module.api.player;

import android.os.Bundle;
import android.os.Looper;

import com.vivo.speechsdk.worker.Factory;

public interface IPlayerFactory extends Factory {

    IAudioPlayer createPlayer(Bundle params, Looper looper);

    IBuffer createBuffer(Bundle params);
}
