package com.beldario.appid1585.network.address_search;

/**
 * Yandex geocoder "metaDataProperty.GeocoderResponseMetaData" block. No field of it is read.
 */
public class GeocoderResponseMetaData {
}
