/* Stand-in for the Baidu location SDK's LocationClientOption: how a LocationClient locates. */
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        /** Satellites and network. */
        Hight_Accuracy
    }

    boolean openGps;
    int scanSpan;
    boolean isNeedAddress;
    boolean needDeviceDirect;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /** Coordinate type of the fixes; the stand-in passes the device's coordinates through as they are. */
    public void setCoorType(String coorType) {
    }

    /** Milliseconds between fixes; below 1000 the client makes one fix per start. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
        this.needDeviceDirect = needDeviceDirect;
    }

    /** The stand-in has one mode: the newest fix of GPS (when opened) or network. */
    public void setLocationMode(LocationMode locationMode) {
    }
}
