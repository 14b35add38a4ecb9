package com.beldario.appid1585.map_module;

import android.util.Log;

class MapReadyThread extends Thread {
    final InfoWindowHelper helper;
    int attempts = 0;

    MapReadyThread(InfoWindowHelper helper) {
        super();
        this.helper = helper;
    }

    /**
     * Runs off the UI thread. requestRoute is called even if the map is still not ready after six
     * one-second sleeps. pointData is read only at that point, so the route goes to whichever
     * point is shown then.
     */
    public void run() {
        // wait up to six seconds for the map to get ready
        while (!helper.activity.offlineMapFragment.isGraphReady()) {

            if (attempts < 6) {
                attempts++;

                try {
                    sleep(1000L);
                } catch (InterruptedException ex) {
                }

                Log.d("InfoWindowHelper", "x= " + attempts);
            } else {
                break;
            }
        }

        helper.activity.offlineMapFragment.requestRoute(helper.myLatitude, helper.myLongitude, Double.valueOf(helper.pointData.get("latitude")), Double.valueOf(helper.pointData.get("longitude")));
    }
}
