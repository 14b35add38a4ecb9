/*
 * Declares one Bing Locations GET with five query parameters. It returns the raw Retrofit
 * response, whose body callers parse themselves, for example with BingResultParser.
 */
package com.beldario.appid1585.network.address_search;

import retrofit.http.GET;
import retrofit.http.Query;

public interface AddressBingSearchInterface {

    @GET("/REST/v1/Locations/")
    retrofit.client.Response getMyThing(@Query("query") String query,
                              @Query("userLocation") String userLocation,
                              @Query("culture") String lang,
                              @Query("key") String key,
                              @Query("maxResults") String maxResults);
}
