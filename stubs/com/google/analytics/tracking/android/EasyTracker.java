// Stand-in for Google Analytics v3 (libGoogleAnalyticsServices) EasyTracker, which no registry serves.
// One tracker for the whole app; its hits go to Tracker.SENT like any other tracker's.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker extends Tracker {

    private static EasyTracker instance;

    private EasyTracker() {
        super(null);
    }

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    /** Sessions are not modelled here: starting an activity sends nothing. */
    public void activityStart(Activity activity) {
    }

    /** Sessions are not modelled here: stopping an activity sends nothing. */
    public void activityStop(Activity activity) {
    }
}
