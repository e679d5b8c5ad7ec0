package com.vivo.agent.util;

/**
 * A latitude/longitude pair, and whether CoordinateConverter shifted it.
 */
public class LatLngPair {
    private double latitude;
    private double longitude;
    private boolean converted;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public boolean isConverted() {
        return converted;
    }

    public void setConverted(boolean converted) {
        this.converted = converted;
    }
}
