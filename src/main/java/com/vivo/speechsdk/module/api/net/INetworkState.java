package com.vivo.speechsdk.module.api.net;

public interface INetworkState {

    boolean isNetworkAvailable();

    boolean isWifiConnected();

    boolean isSignalStrengthGood();
}
