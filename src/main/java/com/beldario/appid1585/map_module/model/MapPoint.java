/*
 * Holds a map point's latitude, longitude and title behind plain getters and setters that store
 * values unchecked; until set, they are 0.0 and null.
 */
package com.beldario.appid1585.map_module.model;

public class MapPoint {
    private double latitude;

    public double getLatitude() {
        return latitude;
    }



    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private double longitude;


    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    private String title;

    public double getLongitude() {
        return longitude;
    }

    public String getTitle() {
        return title;
    }
}
