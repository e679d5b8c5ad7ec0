package com.vivo.aisdk.net.payload.impl;

import com.vivo.aisdk.net.payload.VivoPayload;

import java.util.Map;

/**
 * The bonus points the server gives for a request: "point" (the points status) and "msgId" (the
 * message they are for).
 */
public class PointPayload extends VivoPayload {

    private Map<String, Object> point;

    public PointPayload(Map<String, Object> point) {
        this.point = point;
    }

    @Override
    public int getPayloadType() {
        return TYPE_POINT;
    }

    public Map<String, Object> getPoint() {
        return point;
    }
}
