/*
 * RoboSpice service that builds the Retrofit adapter used by CityChangerRequest, pointed at a
 * fixed server URL and sending traffic through FlightsHttpClient.
 */
package com.beldario.appid1585.network.city_changer;

import com.beldario.appid1585.flights.FlightsHttpClient;
import com.octo.android.robospice.retrofit.RetrofitGsonSpiceService;

import retrofit.RestAdapter;

public class CityChangerService extends RetrofitGsonSpiceService
{
	@Override
	protected String getServerUrl() {
		return "http://service.example";
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Registers the interface after super.onCreate() so that requests naming
		// CityChangerInterface can get a service from getService().
		addRetrofitInterface(CityChangerInterface.class);
	}

	@Override
	protected RestAdapter.Builder createRestAdapterBuilder() {
		RestAdapter.Builder builder = super.createRestAdapterBuilder();
		// Swaps the default HTTP client for FlightsHttpClient on the builder the superclass
		// prepared.
		builder.setClient(new FlightsHttpClient());
		return builder;
	}
}
