/*
 * Declares the Yandex geocoder GET at /1.x/. All six query parameters are strings, and the raw
 * response is returned without parsing.
 */
package com.beldario.appid1585.network.address_search;

import retrofit.http.GET;
import retrofit.http.Query;

public interface AddressYandexSearchInterface {

    @GET("/1.x/")
    retrofit.client.Response getMyThing(
            @Query("geocode") String address,
            @Query("format") String format,
            @Query("ll") String ll,
            @Query("spn") String spn,
            @Query("lang") String lang,
            @Query("results") String results);


}
