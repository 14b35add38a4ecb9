/*
 * Runs flight result requests. It builds its Retrofit adapter from the Gson-based parent and swaps
 * in FlightsHttpClient as the transport. Requests target BASE_URL, and on creation the service
 * registers FlightsGetResultInterface so FlightsGetResultsRequest can obtain it through
 * getService().
 */
package com.beldario.appid1585.network;

import com.beldario.appid1585.flights.FlightsHttpClient;
import com.octo.android.robospice.retrofit.RetrofitGsonSpiceService;

import retrofit.RestAdapter;

public class FlightsGetResultsService extends RetrofitGsonSpiceService {

    // ============================================================================================
    // ATTRIBUTES
    // ============================================================================================
    private static final String BASE_URL = "http://api.travelpayouts.com";

    // ============================================================================================
    // Methods
    // ============================================================================================

    @Override
    protected RestAdapter.Builder createRestAdapterBuilder() {
        // Starting from the parent's builder keeps whatever it configured; only the HTTP client is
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
        // Runs after the parent's onCreate, so the interface is registered once the service is set
        // up.
        addRetrofitInterface(FlightsGetResultInterface.class);
    }

}
