/*
 * Declares a RoboSpice Retrofit service whose server URL is the flight API base address, so
 * interface paths resolve against that host.
 */
package com.beldario.appid1585.network;

import android.app.Application;

import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.retrofit.RetrofitSpiceService;

import retrofit.converter.Converter;

public class FlightsGetResultMyService extends RetrofitSpiceService {

    // ============================================================================================
    // ATTRIBUTES
    // ============================================================================================
    private static final String BASE_URL = "http://api.travelpayouts.com";

    @Override
    public CacheManager createCacheManager(Application application) {
        return null;
    }

    @Override
    protected Converter createConverter() {
        return null;
    }

    /**
     * Retrofit prefixes each interface path with this value, so /v1/flight_search_results is
     * requested from BASE_URL.
     */
    @Override
    protected String getServerUrl() {
        return BASE_URL;
    }
}
