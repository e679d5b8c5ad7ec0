package com.vivo.speechsdk.module.api.net;

/**
 * The answer to a Req: HTTP code and body.
 */
public class Resp {

    private final int code;
    private final Body body;

    public Resp(int code, String body, byte[] bytes) {
        this.code = code;
        this.body = body == null && bytes == null ? null : new Body(body, bytes);
    }

    public int code() {
        return code;
    }

    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    public Body body() {
        return body;
    }

    public static class Body {
        private final String text;
        private final byte[] bytes;

        Body(String text, byte[] bytes) {
            this.text = text;
            this.bytes = bytes;
        }

        public String string() {
            return text;
        }

        public byte[] bytes() {
            return bytes;
        }
    }
}
