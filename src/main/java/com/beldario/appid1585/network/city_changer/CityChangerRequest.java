/*
 * RoboSpice request that runs the single CityChangerInterface call on the service's Retrofit
 * client and hands back the unparsed Response.
 */
package com.beldario.appid1585.network.city_changer;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.util.Locale;

import retrofit.client.Response;

public class CityChangerRequest extends RetrofitSpiceRequest<Response, CityChangerInterface>
{

	public CityChangerRequest() {
		super(Response.class, CityChangerInterface.class);
	}

	@Override
	public Response loadDataFromNetwork() {
		// Locale.getDefault().getLanguage() gives the two-letter code, e.g. "ru" or "en", so the
		// reply follows the device language.
		return getService().getMyThing(Locale.getDefault().getLanguage());
	}


}
