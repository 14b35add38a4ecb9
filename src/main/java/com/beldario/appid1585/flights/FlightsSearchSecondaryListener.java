package com.beldario.appid1585.flights;

import android.util.Log;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

/**
 * Requests the secondary search again after a failure or an unparsable reply, at most three times in
 * a row. A parsed reply resets the count.
 */
final class FlightsSearchSecondaryListener implements RequestListener<String> {

    final FlightsSearchActivity activity;

    int retriesLeft;

    FlightsSearchSecondaryListener(FlightsSearchActivity activity) {
        this.activity = activity;

        retriesLeft = 3;
    }

    @Override
    public void onRequestFailure(SpiceException e) {
        Log.d("FlightsSearchActivity", "Request fail");
        if (retriesLeft != 0) {
            activity.requestSecondary();
            retriesLeft--;
        }
    }

    @Override
    public void onRequestSuccess(String json) {
        Log.d("FlightsSearchActivity", "Request success");

        org.json.simple.parser.JSONParser parser = new org.json.simple.parser.JSONParser();
        Object result = null;

        if (json != null) {
            try {

                // An unparsable response counts as a failure. A null response does nothing.
                result = parser.parse(json);
                retriesLeft = 3;
                activity.handleSecondaryResponse(result);

            } catch (org.json.simple.parser.ParseException e) {
                // Request again when the response can't be parsed
                onRequestFailure(null);
            }
        }
    }

}
