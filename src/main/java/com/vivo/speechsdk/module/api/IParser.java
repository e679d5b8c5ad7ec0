package com.vivo.speechsdk.module.api;

/**
 * Parses one result text of an engine; isLast marks the last packet of a session.
 */
public interface IParser<T> {

    T prase(String text, boolean isLast);
}
