package com.vivo.speechsdk.worker;

import android.os.Bundle;
import android.os.Looper;

/**
 * A factory that creates one service object from parameters, on the given looper.
 */
public interface ObjectFactory<T> extends Factory {

    T create(Bundle bundle, Looper looper);
}
