// Stand-in for the vendor v2 patch library (not served).
package com.vivo.patcher.v2;

public class UnsupportedChannelException extends Exception {
    public UnsupportedChannelException(String message) {
        super(message);
    }
}
