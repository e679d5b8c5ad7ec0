package com.vivo.v5.interfaces;

public interface IConsoleMessage {
    String message();

    String sourceId();

    int lineNumber();
}
