package com.beldario.appid1585.map_module.easymap;

import android.util.Log;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import retrofit.client.Response;

/**
 * Receives Bing geocoding replies. Success forwards the response with provider code 1; failure
 * goes to the geocoder, which asks Yandex instead, not to onAddressResponse.
 */
final class BingRequestListener implements RequestListener<Response> {
    final EasyMapActivity activity;

    BingRequestListener(EasyMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        Log.d("EasyMapActivity", "Bing Error");
        activity.geocoder.onBingError();
    }

    @Override
    public void onRequestSuccess(Response response) {
        Log.d("EasyMapActivity", "Bing OK");
        activity.onAddressResponse(response, 1);
    }
}
