package com.vivo.speechsdk.module.api.net;

import android.os.Bundle;

public interface NetQualityListener {

    void low(int level);

    void netInfo(Bundle bundle);
}
