/*
 * Passes the outcome of a RoboSpice results request to FlightsResultActivity. After a debug log
 * line, a received list goes to showResults and a failure goes to onResultsRequestFailed.
 */
package com.beldario.appid1585.flights;

import android.util.Log;

import com.beldario.appid1585.network.FlightsGetResultContributor;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public final class FlightsResultListener implements RequestListener<FlightsGetResultContributor.List> {

    final FlightsResultActivity activity;

    public FlightsResultListener(FlightsResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRequestSuccess(final FlightsGetResultContributor.List results) {
        Log.d("FlightsResultActivity", "My Request success");
        // The list is handed over as received, with no filtering or sorting here.
        activity.showResults(results);
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        Log.d("FlightsResultActivity", "My Request failed");
        activity.onResultsRequestFailed();
    }

}
