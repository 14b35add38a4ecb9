/*
 * Wraps one flight results lookup as a RoboSpice request. The constructor stores the search id,
 * and loadDataFromNetwork later passes it as the uuid query parameter to the registered Retrofit
 * interface.
 */
package com.beldario.appid1585.network;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class FlightsGetResultsRequest extends RetrofitSpiceRequest<FlightsGetResultContributor.List,
        FlightsGetResultInterface> {

    // ============================================================================================
    // ATTRIBUTES
    // ============================================================================================

    private String searchId;

    // ============================================================================================
    // METHODS
    // ============================================================================================
    public FlightsGetResultsRequest(String searchId) {
        // The class literals tell RoboSpice the result type to cache and deliver, and which
        // registered interface getService() must return.
        super(FlightsGetResultContributor.List.class, FlightsGetResultInterface.class);
        this.searchId = searchId;
    }

    @Override
    public FlightsGetResultContributor.List loadDataFromNetwork() {
        return getService().getMyThing(searchId);
    }

}
