/*
 * Retrofit interface for one GET call that sends the device language as the lang query parameter
 * and returns the raw HTTP Response.
 */
package com.beldario.appid1585.network.city_changer;

import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;

public interface CityChangerInterface {
		// Метод GET.
		@GET("/appsRelations/api/getList/module/35561/v/1/")
		Response getMyThing(@Query("lang") String lang);
	}
