/*
 * Shifts a latitude/longitude pair with the well-known GCJ-02 offset formula, using Krasovsky
 * ellipsoid constants. Polynomial and sine series around 105°E, 35°N give metre offsets, and these
 * are turned into degrees through the ellipsoid's curvature radii. Points outside a rough bounding
 * box around China are returned unchanged and flagged as not converted.
 */
package com.vivo.agent.util;

public class CoordinateConverter {
    public static double PI = 3.1415926535897932384626;
    public static double semiMajorAxis = 6378245.0;
    public static double eccentricitySquared = 0.00669342162296594323;

    public static LatLngPair transform(double bdLat, double bdLng) {
        LatLngPair latLng = new LatLngPair();
        // Example: London (51.5, -0.1) fails the longitude bound of 72.004 and comes back as given
        // with converted=false.
        if (isOutOfChina(bdLat, bdLng)) {
            latLng.setConverted(false);
            latLng.setLatitude(bdLat);
            latLng.setLongitude(bdLng);
        } else {
            double dLat = transformLat(bdLng - 105.0, bdLat - 35.0);
            double dLng = transformLng(bdLng - 105.0, bdLat - 35.0);
            double radLat = bdLat / 180.0 * PI;
            double magic = Math.sin(radLat);
            // magic is 1 - e²·sin²φ, the shared term of both curvature radii below.
            magic = 1 - eccentricitySquared * magic * magic;
            double sqrtMagic = Math.sqrt(magic);
            // Meridian radius a(1 - e²) / magic^1.5 turns the latitude offset from metres into
            // degrees.
            dLat = (dLat * 180.0) / ((semiMajorAxis * (1 - eccentricitySquared)) / (magic * sqrtMagic) * PI);
            // The parallel-circle radius (a / √magic)·cos φ turns the longitude offset into
            // degrees, so the same shift in metres spans more degrees near the poles.
            dLng = (dLng * 180.0) / (semiMajorAxis / sqrtMagic * Math.cos(radLat) * PI);
            latLng.setConverted(true);
            latLng.setLatitude(bdLat + dLat);
            latLng.setLongitude(bdLng + dLng);
        }

        return latLng;
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2*y*y + 0.1*x*y + 0.2*Math.sqrt(Math.abs(x));
        ret += (20.0*Math.sin(6.0*x*PI) + 20.0*Math.sin(2.0*x*PI)) * 2.0/3.0;
        ret += (20.0*Math.sin(y*PI) + 40.0*Math.sin(y/3.0*PI)) * 2.0/3.0;
        ret += (160.0*Math.sin(y/12.0*PI) + 320*Math.sin(y*PI/30.0)) * 2.0/3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0*y + 0.1*x*x + 0.1*x*y + 0.1*Math.sqrt(Math.abs(x));
        ret += (20.0*Math.sin(6.0*x*PI) + 20.0*Math.sin(2.0*x*PI)) * 2.0/3.0;
        ret += (20.0*Math.sin(x*PI) + 40.0*Math.sin(x/3.0*PI)) * 2.0/3.0;
        ret += (150.0*Math.sin(x/12.0*PI) + 300.0*Math.sin(x/30.0*PI)) * 2.0/3.0;
        return ret;
    }

    private static boolean isOutOfChina(double lat, double lng) {
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }
}
