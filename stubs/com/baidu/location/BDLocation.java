/* Stand-in for the Baidu location SDK's result (see LocationClient); filled by LocationClient. */
package com.baidu.location;

import java.util.List;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;

    double latitude;
    double longitude;
    String time;
    int locType;
    String country;
    String province;
    String city;
    String district;
    String street;
    String streetNumber;
    String addrStr;
    String locationDescribe;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getTime() {
        return time;
    }

    public int getLocType() {
        return locType;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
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

    public String getAddrStr() {
        return addrStr;
    }

    /** The same text as getAddrStr. */
    public String getAddress() {
        // Baidu's own BDLocation.getAddress returns an Address object carrying the parts, not the
        // address text as here.
        return addrStr;
    }

    public String getLocationDescribe() {
        return locationDescribe;
    }

    /** No POI search here: always null. */
    public List<Poi> getPoiList() {
        return null;
    }
}
