/* Stand-in for the Baidu location SDK's BDLocation: one fix made by the stand-in LocationClient, with the
   address fields when the option asked for them (null when unknown). */
package com.baidu.location;

public class BDLocation {

    /** Fix from satellites (GPS provider). */
    public static final int TypeGpsLocation = 61;
    /** No fix could be made; latitude and longitude are then Double.MIN_VALUE. */
    public static final int TypeCriteriaException = 62;
    /** Fix from the network provider. */
    public static final int TypeNetWorkLocation = 161;

    int locType = TypeCriteriaException;
    double latitude = Double.MIN_VALUE;
    double longitude = Double.MIN_VALUE;
    float radius;
    float direction;
    String addrStr;
    String province;
    String city;
    String cityCode;
    String district;
    String street;
    String streetNumber;

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy radius in metres. */
    public float getRadius() {
        return radius;
    }

    /** Heading in degrees, clockwise from north. */
    public float getDirection() {
        return direction;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNumber() {
        return streetNumber;
    }
}
