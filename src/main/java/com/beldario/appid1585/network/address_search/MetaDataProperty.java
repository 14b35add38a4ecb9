/*
 * Wraps a single GeocoderResponseMetaData value, held in a field named exactly like its type,
 * behind a getter and setter.
 */
package com.beldario.appid1585.network.address_search;

public class MetaDataProperty {
    private GeocoderResponseMetaData GeocoderResponseMetaData;

    public GeocoderResponseMetaData getGeocoderResponseMetaData() {
        return GeocoderResponseMetaData;
    }

    public void setGeocoderResponseMetaData(GeocoderResponseMetaData GeocoderResponseMetaData) {
        this.GeocoderResponseMetaData = GeocoderResponseMetaData;
    }
}
