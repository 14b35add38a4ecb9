/*
 * Runs Yandex geocode requests. It builds its Retrofit adapter from the Gson-based parent, uses
 * FlightsHttpClient as the transport, and targets BASE_URL. On creation it registers
 * AddressYandexSearchInterface, so AddressYandexSearchRequest receives it through getService().
 */
package com.beldario.appid1585.network.address_search;

import com.beldario.appid1585.flights.FlightsHttpClient;
import com.octo.android.robospice.retrofit.RetrofitGsonSpiceService;

import retrofit.RestAdapter;

public class AddressYandexSearchService extends RetrofitGsonSpiceService {

    // ============================================================================================
    // ATTRIBUTES
    // ============================================================================================
    public static final String BASE_URL = "http://geocode-maps.yandex.ru";

    // ============================================================================================
    // METHODS
    // ============================================================================================

    @Override
    protected RestAdapter.Builder createRestAdapterBuilder() {
        // Reusing the parent's builder keeps its converter and endpoint setup; only the client is
        // replaced.
        final RestAdapter.Builder builder = super.createRestAdapterBuilder();
        // @formatter:off
        builder.setClient(new FlightsHttpClient());
        // @formatter:on
        return builder;
    }

    @Override
    protected String getServerUrl() {
        return BASE_URL;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registration follows the parent's onCreate; without it, requests for this interface have
        // no service to call.
        addRetrofitInterface(AddressYandexSearchInterface.class);
    }

}
