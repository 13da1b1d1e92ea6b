/* Stand-in for the Baidu Map SDK (no registry serves it): the user's position as the map shows it. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MyLocationData {
    final float accuracy;
    final LatLng position;

    MyLocationData(float accuracy, LatLng position) {
        this.accuracy = accuracy;
        this.position = position;
    }

    public static class Builder {
        private float accuracy;
        private double latitude;
        private double longitude;

        public Builder accuracy(float accuracy) {
            this.accuracy = accuracy;
            return this;
        }

        /** The stand-in draws no heading. */
        public Builder direction(float direction) {
            return this;
        }

        public Builder latitude(double latitude) {
            this.latitude = latitude;
            return this;
        }

        public Builder longitude(double longitude) {
            this.longitude = longitude;
            return this;
        }

        public MyLocationData build() {
            return new MyLocationData(accuracy, new LatLng(latitude, longitude));
        }
    }
}
