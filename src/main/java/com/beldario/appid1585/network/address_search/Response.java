/*
 * Wraps one GeoObjectCollection. In this package the simple name Response means this class, not
 * Retrofit's.
 */
package com.beldario.appid1585.network.address_search;

public class Response {
    private GeoObjectCollection GeoObjectCollection;

    public GeoObjectCollection getGeoObjectCollection() {
        return GeoObjectCollection;
    }

    public void setGeoObjectCollection(GeoObjectCollection GeoObjectCollection) {
        this.GeoObjectCollection = GeoObjectCollection;
    }
}
