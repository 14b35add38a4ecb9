/*
 * Receives Yandex geocoding replies and sends both outcomes to onAddressResponse with provider
 * code 0. On failure it passes null in place of a response, so that method must accept null.
 */
package com.beldario.appid1585.map_module.easymap;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import retrofit.client.Response;

final class YandexRequestListener implements RequestListener<Response> {
    final EasyMapActivity activity;

    YandexRequestListener(EasyMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRequestFailure(SpiceException e) {
        activity.onAddressResponse(null, 0);
    }

    @Override
    public void onRequestSuccess(Response response) {
        activity.onAddressResponse(response, 0);
    }
}
