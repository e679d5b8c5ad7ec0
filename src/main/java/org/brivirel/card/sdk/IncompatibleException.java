package org.brivirel.card.sdk;

/**
 * The installed card engine lacks a call of this sdk.
 */
public class IncompatibleException extends Exception {
    public IncompatibleException(String message, Throwable cause) {
        super(message, cause);
    }
}
