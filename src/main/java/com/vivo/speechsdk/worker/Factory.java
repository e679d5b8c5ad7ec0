package com.vivo.speechsdk.worker;

/**
 * What a module hands out to create its services.
 */
public interface Factory {
}
