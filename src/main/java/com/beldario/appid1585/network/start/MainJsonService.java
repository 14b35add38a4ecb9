/*
 * RoboSpice service that supplies the Retrofit adapter for MainJsonRequest, with a fixed base URL
 * and FlightsHttpClient as the HTTP client.
 */
package com.beldario.appid1585.network.start;

import com.beldario.appid1585.flights.FlightsHttpClient;
import com.octo.android.robospice.retrofit.RetrofitGsonSpiceService;

import retrofit.RestAdapter;

public class MainJsonService extends RetrofitGsonSpiceService
{
	@Override
	protected String getServerUrl() {
		return "http://api.service.example";
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Registration must follow super.onCreate() so that MainJsonRequest can get its interface
		// from getService().
		addRetrofitInterface(MainJsonInterface.class);
	}

	@Override
	protected RestAdapter.Builder createRestAdapterBuilder() {
		RestAdapter.Builder builder = super.createRestAdapterBuilder();
		// Replaces the superclass's default client on the builder so every call goes through
		// FlightsHttpClient.
		builder.setClient(new FlightsHttpClient());
		return builder;
	}
}
