/*
 * Retrofit interface for one GET on /api.php with action, lang and appId query parameters,
 * returning the raw Response.
 */
package com.beldario.appid1585.network.start;

import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;

public interface MainJsonInterface {
	@GET("/api.php")
	Response getMyThing(@Query("action") String action, @Query("lang") String lang, @Query("appId") String appId);
}
