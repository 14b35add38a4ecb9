package com.beldario.appid1585.network.city_changer;

import com.beldario.appid1585.flights.FlightsHttpClient;
import com.octo.android.robospice.f.a_2;

import retrofit.RestAdapter;

public class CityChangerService extends a_2
{
	@Override
	protected String getServerUrl() {
		return "http://service.example";
	}

	@Override
	public void onCreate() {
		super.onCreate();
		addRetrofitInterface(CityChangerInterface.class);
	}

	@Override
	protected RestAdapter.Builder createRestAdapterBuilder() {
		RestAdapter.Builder builder = super.createRestAdapterBuilder();
		builder.setClient(new FlightsHttpClient());
		return builder;
	}
}
