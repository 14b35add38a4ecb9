/*
 * Tracks the device position by registering one listener with both the GPS and network providers.
 * updating records whether the listener is registered, so resumeUpdates never registers it twice
 * and pauseUpdates only removes it when needed. onLocationChanged stores each fix it receives.
 * getLocation also looks at the providers' cached fixes and keeps whichever is newest. Missing
 * permission or an unknown provider is logged, and the other provider is still tried.
 */
package com.beldario.appid1585.map_module;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

/**
 * Keeps the user's position from the GPS and network providers. Updates start in the
 * constructor; the owner pauses, resumes and stops them with its own lifecycle. A location is
 * null until a provider has given a fix.
 */
public class LocationHelper implements LocationListener {

    /**
     * Passed to requestLocationUpdates as the minimum time between updates (10 000 ms) and the
     * minimum movement (10 m).
     */
    static final long MIN_TIME_MS = 10000;
    static final float MIN_DISTANCE_M = 10;

    final String logTag;
    LocationManager locationManager;
    Location location;
    /**
     * True once at least one provider has accepted the listener. If neither provider is enabled,
     * it stays false and a later resumeUpdates tries again.
     */
    boolean updating;

    public LocationHelper(Context context, String logTag) {
        this.logTag = (logTag == null || logTag.equals("")) ? "LocationHelper" : logTag;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        resumeUpdates();
    }

    /**
     * The newest of the last fix received and the providers' last known fixes.
     */
    public Location getLocation() {
        if (locationManager != null) {
            // Fixes are compared by getTime. For example, a cached GPS fix at time 1000 and a
            // network fix at 5000 leave the network fix, which is written back to location so
            // later calls keep it.
            for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                try {
                    Location known = locationManager.getLastKnownLocation(provider);
                    if (known != null && (location == null || known.getTime() > location.getTime())) {
                        location = known;
                    }
                } catch (SecurityException e) {
                    Log.d(logTag, "no location permission");
                } catch (IllegalArgumentException e) {
                    Log.d(logTag, "no provider " + provider);
                }
            }
        }
        return location;
    }

    public void resumeUpdates() {
        if (locationManager == null || updating) {
            return;
        }
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                // Only providers enabled at this moment are registered. onProviderEnabled does
                // nothing, so a provider switched on later is picked up only after a pause and
                // resume.
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this);
                    updating = true;
                }
            } catch (SecurityException e) {
                Log.d(logTag, "no location permission");
            } catch (IllegalArgumentException e) {
                Log.d(logTag, "no provider " + provider);
            }
        }
    }

    public void pauseUpdates() {
        if (locationManager != null && updating) {
            try {
                locationManager.removeUpdates(this);
            } catch (SecurityException e) {
                Log.d(logTag, "no location permission");
            }
        }
        // Cleared even when removeUpdates failed, so the next resumeUpdates registers the listener
        // again.
        updating = false;
    }

    public void stopUpdates() {
        // Same as pausing, so updates can still be resumed afterwards.
        pauseUpdates();
    }

    @Override
    public void onLocationChanged(Location newLocation) {
        Log.d(logTag, "location= " + newLocation);
        // Taken as-is; getLocation later swaps in a cached fix only if that fix is strictly newer.
        location = newLocation;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
