/* Stand-in for the Baidu Location SDK (no registry serves it): one position fix, as LocationClient makes it. */
package com.baidu.location;

public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final String city;

    BDLocation(double latitude, double longitude, float radius, String city) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.city = city;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy in metres. */
    public float getRadius() {
        return radius;
    }

    /** City name in Baidu's style (e.g. "成都市"); null when no address was asked for. */
    public String getCity() {
        return city;
    }
}
