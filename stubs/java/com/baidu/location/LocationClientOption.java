/*
 * Stand-in for the Baidu Location SDK (no registry serves it): the options of a LocationClient.
 * Only the scan span and the address flag change what the stand-in delivers; mode, coordinate
 * type, GPS and kill-process settings are accepted and have nothing to act on here.
 */
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        /**
         * Only this mode exists here; the SDK also offers Battery_Saving and Device_Sensors.
         */
        Hight_Accuracy
    }

    int scanSpan;
    boolean needAddress;

    public void setLocationMode(LocationMode mode) {
    }

    /** The stand-in's fix is given in whatever type is asked for; it does no conversion. */
    public void setCoorType(String coorType) {
    }

    /** Below 1000 ms: one fix per request; from 1000 ms: a fix every span until stop(). */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setOpenGps(boolean openGps) {
    }

    public void setIgnoreKillProcess(boolean ignore) {
    }
}
