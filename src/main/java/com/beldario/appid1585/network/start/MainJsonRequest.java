/*
 * RoboSpice request that fetches the main menu by calling MainJsonInterface with the fixed action
 * "getMainMenu", the device language and the app id given to the constructor.
 */
package com.beldario.appid1585.network.start;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.util.Locale;

import retrofit.client.Response;

public class MainJsonRequest extends RetrofitSpiceRequest<Response, MainJsonInterface>
{
	/**
	 * Set once in the constructor and sent as the appId query parameter on every load.
	 */
	String appId;

	public MainJsonRequest(String appId) {
		super(Response.class, MainJsonInterface.class);
		this.appId = appId;
	}

	@Override
	public Response loadDataFromNetwork()
	{
		return getService().getMyThing("getMainMenu", Locale.getDefault().getLanguage(), appId);
	}


}
