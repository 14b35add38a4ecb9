/*
 * Holds the data of one map marker: its coordinates, icon URL, title, address, more-info URL and
 * favorite flag. Each field has a getter and a setter that store and return the value as given,
 * with no checks. Unset fields stay 0.0, null or false.
 */
package com.beldario.appid1585.map_module.model;

public class MapMarkerInfo {

    /**
     * No range is enforced, and a marker that was never given coordinates sits at 0.0, 0.0.
     */
    private double latitude;

    private double longitude;

    private String iconUrl;

    private String title;

    private String address;

    private String moreInfoUrl;

    private boolean favorite;

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getTitle() {
        return title;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setMoreInfoUrl(String moreInfoUrl) {
        this.moreInfoUrl = moreInfoUrl;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMoreInfoUrl() {
        return moreInfoUrl;
    }

    public String getAddress() {
        return address;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public boolean isFavorite() {
        return favorite;
    }

}
