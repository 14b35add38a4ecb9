package com.beldario.appid1585.network.address_search;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.util.Locale;
import java.util.Random;

public class AddressBingSearchRequest extends RetrofitSpiceRequest<retrofit.client.Response, AddressBingSearchInterface> {

    // ============================================================================================
    // ATTRIBUTES
    // ============================================================================================

    String query;
    String userLocation;
    String key1 = "YOUR_BING_MAPS_KEY_1";
    String key2 = "YOUR_BING_MAPS_KEY_2";
    String key3 = "YOUR_BING_MAPS_KEY_3";
    public String[] keys = {key1,key2, key3};

    // ============================================================================================
    // METHODS
    // ============================================================================================
    public AddressBingSearchRequest(String query, String userLocation) {
        super(retrofit.client.Response.class, AddressBingSearchInterface.class);
        this.query = query;
        this.userLocation = userLocation;
    }

    private int randInt(int min, int max) {

        // NOTE: Usually this should be a field rather than a method
        // variable so that it is not re-seeded every call.
        Random rand = new Random();

        // nextInt is normally exclusive of the top value,
        // so add 1 to make it inclusive
        int randomNum = rand.nextInt((max - min) + 1) + min;

        return randomNum;
    }

    @Override
    public retrofit.client.Response loadDataFromNetwork() {
        int i = randInt(0,2);
        return getService().getMyThing(query, userLocation, Locale.getDefault().getLanguage(), keys[i], "2");
    }

}
