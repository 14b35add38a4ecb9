package com.beldario.appid1585.network.start;

import com.beldario.appid1585.flights.FlightsHttpClient;
import com.octo.android.robospice.f.a_2;

import retrofit.RestAdapter;

public class MainJsonService extends a_2
{
	@Override
	protected String getServerUrl() {
		return "http://api.service.example";
	}

	@Override
	public void onCreate() {
		super.onCreate();
		addRetrofitInterface(MainJsonInterface.class);
	}

	@Override
	protected RestAdapter.Builder createRestAdapterBuilder() {
		RestAdapter.Builder builder = super.createRestAdapterBuilder();
		builder.setClient(new FlightsHttpClient());
		return builder;
	}
}
