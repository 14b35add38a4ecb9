/*
 * Wraps one Yandex geocode lookup as a RoboSpice request. The constructor fixes the query,
 * language and map centre. loadDataFromNetwork then calls the registered interface asking for JSON
 * output, a 5,5 span and at most two results.
 */
package com.beldario.appid1585.network.address_search;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class AddressYandexSearchRequest extends RetrofitSpiceRequest<retrofit.client.Response, AddressYandexSearchInterface> {


    // ============================================================================================
    // ATTRIBUTES
    // ============================================================================================

    private String query;
    private String ll;
    private String lang;

    // ============================================================================================
    // METHODS
    // ============================================================================================
    public AddressYandexSearchRequest(String query, String currLat, String currLon, String lang) {
        super(retrofit.client.Response.class, AddressYandexSearchInterface.class);
        this.query = query;
        // The order is longitude, then latitude: currLat "55.75" and currLon "37.62" give ll
        // "37.62,55.75".
        this.ll = currLon + "," + currLat;
        this.lang = lang;
    }

    @Override
    public retrofit.client.Response loadDataFromNetwork() {
        return getService().getMyThing(query, "json", ll, "5,5", lang, "2");
    }

}
