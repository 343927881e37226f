/*
 * Stand-in for the Baidu location SDK: the options of a LocationClient. Only the scan span changes
 * what the stand-in does; GPS, coordinate type and address type are kept as given.
 */
package com.baidu.location;

public class LocationClientOption {

    boolean openGps;
    String coorType;
    String addrType;
    int scanSpan;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** Milliseconds between fixes; 0 or less means a single fix. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }
}
