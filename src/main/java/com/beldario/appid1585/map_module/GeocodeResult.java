package com.beldario.appid1585.map_module;

/**
 * One place found by the Bing or Yandex geocoder. The parsers give it the geocoder's display
 * name, which the readers show as its address.
 */
public class GeocodeResult {

    private String address;
    private double latitude;
    private double longitude;

    public void setName(String name) {
        this.address = name;
    }

    public String getAddress() {
        return address;
    }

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
}
