package com.vivo.aisdk.net.payload.impl;

import com.vivo.aisdk.net.payload.VivoPayload;

/**
 * A tracking point (event id) the server asks the app to report.
 */
public class PointPayload extends VivoPayload {

    private String point;

    public PointPayload(String point) {
        this.point = point;
    }

    @Override
    public int getPayloadType() {
        return TYPE_POINT;
    }

    public String getPoint() {
        return point;
    }
}
