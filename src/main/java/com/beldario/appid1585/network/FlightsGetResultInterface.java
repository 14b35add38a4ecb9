/*
 * Declares one Retrofit GET for flight search results, keyed by a uuid query parameter.
 */
package com.beldario.appid1585.network;

import retrofit.http.GET;
import retrofit.http.Query;

public interface FlightsGetResultInterface {

    @GET("/v1/flight_search_results")
    FlightsGetResultContributor.List getMyThing(@Query("uuid") String uuid);
}
