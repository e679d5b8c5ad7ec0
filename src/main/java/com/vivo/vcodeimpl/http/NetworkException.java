package com.vivo.vcodeimpl.http;

/**
 * A failed request with its error code: 1 timeout or retries used up, 2 SSL, 6 no body, 7 gzip
 * failure, 8 assertion in the HTTP stack.
 */
public class NetworkException extends Exception {
    private final int errorCode;

    public NetworkException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
